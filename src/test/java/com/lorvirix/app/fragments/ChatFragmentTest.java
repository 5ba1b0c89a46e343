/*
 * Tests the discussion-list tab and provides helpers other chat tests reuse to set up data at the
 * server. call turns an asynchronous webservice request into a blocking one. profile logs in with
 * a token to build a Profile. discussion opens a discussion about a locally built event and posts
 * a first message from the second user, so the lists under test have a row.
 */
package com.lorvirix.app.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.activities.NavigationActivityTest;
import com.lorvirix.app.modeldata.Chat;
import com.lorvirix.app.modeldata.Discussion;
import com.lorvirix.app.modeldata.Event;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceChat;
import com.lorvirix.app.webservices.WebserviceUsers;

import cz.msebera.android.httpclient.Header;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChatFragmentTest extends AppTestCase {

    /** Makes an app call for the test and answers the server's JSON object. */
    static JSONObject call(Consumer<MyJsonHTTPHandler> request) {
        // A one-element array, because the anonymous handler can only capture effectively final
        // locals and needs to store the response.
        JSONObject[] answer = new JSONObject[1];
        request.accept(new MyJsonHTTPHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer[0] = response;
            }
        });
        // Only onSuccess with a JSON object fills the slot; any other outcome leaves it null, so
        // the wait is not satisfied.
        TestSupport.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    public static Profile profile(String token) {
        Context app = RuntimeEnvironment.getApplication();
        return Profile.buildFromJSON(call(h -> WebserviceUsers.usersConnection(app, token, h)));
    }

    /** Opens, as the app does, the discussion of two users about event 2, where "two" then writes. */
    public static Discussion discussion(Profile one, Profile two) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The event is built locally with id 2 and the name "Expo photo" that the list row's
        // subtext is later checked against.
        Event event = Event.buildFromJSON(new JSONObject("{\"id\":\"2\",\"name\":\"Expo photo\",\"Location\":{}}"));
        // The new discussion's data is read from the "openChat" object of the answer.
        Discussion d = Discussion.buildFromJSON(call(h -> WebserviceChat.newDiscussion(one, two, event, app, h)).optJSONObject("openChat"));
        // The first message is written by the second user, and the first user's row shows the
        // active marker for it below.
        call(h -> WebserviceChat.newMessage(new Chat(two.getId(), "Salut !", d.getId()), app, h));
        return d;
    }

    @Test
    public void listsTheDiscussionsAndOpeningOneReadsIt() throws Exception {
        String token = TestSupport.newUser();
        Profile other = profile(TestSupport.newUser());
        // The discussion is made before the activity opens, so the tab's first load already
        // includes it.
        discussion(profile(token), other);
        NavigationActivity activity = TestSupport.openAs(token);
        activity.findViewById(R.id.chat).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_chat);
        // Waits for the avatar as well as the row, since the image arrives after the text.
        TestSupport.waitFor(() -> list.getChildCount() == 1 && ((ImageView) list.getChildAt(0).findViewById(R.id.profile)).getDrawable() != null);
        View row = list.getChildAt(0);
        assertEquals(other.getFirst_name(), ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals("Expo photo", ((TextView) row.findViewById(R.id.subtext)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.active).getVisibility());

        // The tab marker is lit first, so the checks after the tap show that opening the
        // discussion clears both markers.
        activity.setChatActive(true);
        row.performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ChatMessageFragment") != null);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.active).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chat_active).getVisibility());
    }

    @Test
    public void aMessageBeforeTheDiscussionsHaveLoadedLightsTheTab() {
        // a login the server no longer knows: no profile, so no discussions are loaded
        NavigationActivity activity = NavigationActivityTest.launch("tok-gone", new Intent()).get();
        // sendBroadcastSync delivers on this thread before returning, so the tab can be checked
        // with no wait.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent("CHAT").putExtra("data", "{\"discussion\": {\"id\": 1, \"activityId\": 2}}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_active).getVisibility());
    }
}
