/*
 * Tests the event screen: its address, distance, map marker and directions link, its description
 * and share screens and attendee rows, and the join button across ticket types. It also covers
 * taps before loading, a refused join and an exhausted free-pass quota. Other tests reuse the
 * helpers here. An event counts as loaded when its title has text, and press builds on that to tap
 * the join button. serverGet sets up server state as another user by sending an authorised GET
 * directly, outside the app's client.
 */
package com.lorvirix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.location.LocationUtils;
import com.lorvirix.app.modeldata.Event;
import com.lorvirix.app.webservices.LBCRestClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormatSymbols;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EventFragmentTest extends AppTestCase {

    static EventFragment open(NavigationActivity activity, int id) {
        EventFragment fragment = new EventFragment();
        fragment.setEvent_id(id);
        activity.addStackedFragment(fragment, true);
        // A non-empty title is taken as the sign that the event has loaded.
        TestSupport.waitFor(() -> fragment.getView() != null && text(fragment.getView(), R.id.title).length() > 0);
        return fragment;
    }

    /** Opens the event and presses its join button. */
    static View press(NavigationActivity activity, int id) {
        View view = open(activity, id).getView();
        view.findViewById(R.id.im_in).performClick();
        return view;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void waitText(View view, int id, String text) {
        TestSupport.waitFor(() -> text(view, id).equals(text));
    }

    /** The view of the stacked fragment of this tag, once shown. */
    static View shown(NavigationActivity activity, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // The fragment can be found before its view is created, so both must be non-null.
        TestSupport.waitFor(() -> manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).getView() != null);
        return manager.findFragmentByTag(tag).getView();
    }

    /** A call of that user straight to the server. */
    static void serverGet(String token, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lorvirix.api") + path).openConnection();
        c.setRequestProperty("Authorization", token);
        // getResponseCode sends the request and waits for the answer; the code itself is ignored.
        c.getResponseCode();
    }

    @Test
    public void showsTheEventItsAttendeesMapAndLinks() throws Exception {
        // Another new user joins event 6 first, so its attendee list has two rows below.
        serverGet(TestSupport.newUser(), "activity/6/join");
        NavigationActivity activity = TestSupport.openAs(TestSupport.newUser());
        // Grants coarse location, enables the network provider, initialises LocationUtils and then
        // feeds a fix, so the screen can compute a distance.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationUtils.init(activity, null);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        try {
            EventFragment fragment = open(activity, 6);
            View view = fragment.getView();
            TestSupport.waitFor(() -> ((ImageView) view.findViewById(R.id.image_background)).getDrawable() != null);
            assertEquals("5, Rue Oberkampf, 75011.", text(view, R.id.map_address));
            // From the fix at 48.8566, 2.3522 to the marker at 48.8650, 2.3700, the straight-line
            // distance is about 1.6 km, and the screen shows "2 Km".
            assertEquals("2 Km", text(view, R.id.map_distance));
            assertEquals(true, text(view, R.id.date).endsWith("à partir de 18:30 à 21:00"));
            SupportMapFragment map = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
            assertEquals(new LatLng(48.8650, 2.3700), map.getMapForTests().getMarkersForTests().get(0).getPosition());
            view.findViewById(R.id.ask_path).performClick();
            // The directions link uses the marker's coordinates, with the comma URL-encoded as
            // %2C.
            assertEquals("http://citymapper.com/directions?endcoord=48.8650%2C2.3700", shadowOf(activity).getNextStartedActivity().getDataString());

            view.findViewById(R.id.description).performClick();
            assertEquals("Chaque soir de semaine.", text(shown(activity, "DescriptionFragment"), R.id.description_text));
            view.findViewById(R.id.share).performClick();
            shown(activity, "ShareFragment");
            // Chloé, then the other user: its chat button opens a discussion, its row its profile.
            RecyclerView attendees = (RecyclerView) view.findViewById(R.id.friend_recycler);
            TestSupport.waitFor(() -> attendees.getChildCount() == 2);
            attendees.getChildAt(1).findViewById(R.id.chat).performClick();
            shown(activity, "ChatMessageFragment");
            attendees.getChildAt(1).performClick();
            shown(activity, "ProfilFragment");
        } finally {
            LocationUtils.init(activity, null);
        }
    }

    @Test
    public void aWeeklyEventListsEachOfItsDaysAndParticipantsMayComeWithoutProfiles() throws Exception {
        // time_type 2 with regular_time "1,7" gives a weekly event; the two numbers are used as
        // DateFormatSymbols weekday indexes.
        Event event = Event.buildFromJSON(new JSONObject("{\"id\": \"1\", \"time_type\": 2, \"regular_time\": \"1,7\", "
                + "\"time_start\": \"10:00:00\", \"Participants\": {\"total\": 3}}"));
        String[] days = DateFormatSymbols.getInstance().getWeekdays();
        // getWeekdays is indexed 1 to 7 from Sunday, so days[1] and days[7] are Sunday and
        // Saturday.
        assertEquals(days[1] + ", " + days[7] + " à partir de 10:00", event.buildDate());   // Sunday, Saturday
        // A total of 3 with no profile list gives a count of 3 and an empty list.
        assertEquals("3 0", event.getProfiles_number() + " " + event.getProfiles().size());
    }

    @Test
    public void theJoinButtonFollowsTheTicketType() {
        NavigationActivity activity = TestSupport.openAs(TestSupport.newUser());
        View imin = press(activity, 7);
        waitText(imin, R.id.im_in, "Je participe");
        String me = ((LBGApplication) activity.getApplication()).getCurrentUser().getFirst_name();
        // After joining event 7, the user's own first name appears in the first attendee row.
        waitText(((RecyclerView) imin.findViewById(R.id.friend_recycler)).getChildAt(0), R.id.name, me);
        // Reopening the event keeps the joined label.
        assertEquals("Je participe", text(open(activity, 7).getView(), R.id.im_in));
        waitText(press(activity, 5), R.id.im_in, "Inscrit(e) au concours");
        View free = press(activity, 1);
        assertEquals("Free Pass", text(free, R.id.price));
        waitText(free, R.id.im_in, "Invité(e)");
        // The free pass also shares the event's link through ShareDialog.
        assertEquals("https://www.eventsite.example/1/concert-au-parc", ShareDialog.getLastSharedForTests().getContentUrl().toString());
        press(activity, 10);
        shown(activity, "BookFragment");
    }

    @Test
    public void tapsBeforeTheEventHasLoadedDoNothing() {
        NavigationActivity activity = TestSupport.openAs("tok-bruno");
        EventFragment fragment = new EventFragment();
        fragment.setEvent_id(7);
        activity.addStackedFragment(fragment, true);
        // Creates the view at once, before the event loads, so the taps below hit a screen with no
        // event data.
        activity.getSupportFragmentManager().executePendingTransactions();
        fragment.getView().findViewById(R.id.im_in).performClick();
        fragment.getView().findViewById(R.id.share).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // After a second flush, no share screen was added by the early taps.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ShareFragment"));
    }

    @Test
    public void aRefusedJoinLeavesTheButton() {
        NavigationActivity activity = TestSupport.openAs(TestSupport.newUser());
        View view = open(activity, 7).getView();
        // An unknown session makes the join call fail; the finally block puts back the app's own
        // headers.
        LBCRestClient.setHeader("tok-gone");   // a session the server no longer knows
        try {
            view.findViewById(R.id.im_in).performClick();
            TestSupport.settle(500);
        } finally {
            ((LBGApplication) activity.getApplication()).setHeaders();
        }
        // After the refusal, the label and the two attendee rows are unchanged.
        assertEquals("J'embarque", text(view, R.id.im_in));
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.friend_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aFreePassWhenNoneIsLeftTellsTheQuota() throws Exception {
        // Another user takes event 9's free pass first, so none is left for this user.
        serverGet(TestSupport.newUser(), "activity/9/freepass");
        NavigationActivity activity = TestSupport.openAs(TestSupport.newUser());
        press(activity, 9);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Ooops ! le quota de free pass vient de s’écouler",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
