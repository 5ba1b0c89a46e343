/*
 * Tests the REST client against the test server through the app's callback type. Answer records
 * either the parsed body or the failure status, and run starts a call with a fresh Answer and
 * waits until one of the two is set. The first test also shows the best fix held by LocationUtils
 * changing the distance the events call returns.
 */
package com.lorvirix.app.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.location.LocationUtils;
import com.lorvirix.app.modeldata.Event;
import com.lorvirix.app.modeldata.Profile;

import cz.msebera.android.httpclient.Header;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LBCRestClientTest extends AppTestCase {

    /** What reached the app's callback: the parsed body, or the status given to onFailure. */
    public static class Answer extends MyJsonHTTPHandler {
        /**
         * Holds a JSONObject or a JSONArray, depending on which onSuccess the response reached.
         */
        public Object body;
        /**
         * Boxed so that null means no failure yet; run waits on this and body.
         */
        public Integer failed;

        @Override public void onSuccess(int s, Header[] h, JSONObject r) { body = r; }
        @Override public void onSuccess(int s, Header[] h, JSONArray r) { body = r; }
        @Override public void onFailure(int s, Header[] h, String r, Throwable t) { failed = s; }
        @Override public void onFailure(int s, Header[] h, Throwable t, JSONObject r) { failed = s; }
        @Override public void onFailure(int s, Header[] h, Throwable t, JSONArray r) { failed = s; }
    }

    public static Answer run(Consumer<Answer> call) {
        Answer a = new Answer();
        call.accept(a);
        TestSupport.waitFor(() -> a.body != null || a.failed != null);
        return a;
    }

    private static String distanceOfEvent1() {
        JSONObject ret = (JSONObject) run(a -> WebserviceEvent.getActivity(1, a)).body;
        // The events come under "ret"; the first event's distance is null while no fix is known.
        return Event.buildFromJSON(ret.optJSONArray("ret").optJSONObject(0)).getDistance();
    }

    private static Location fix(double latitude, double longitude, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(time);
        return l;
    }

    @Test
    public void mainApiCallCarriesTheLoginTokenAndTheBestFix() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores the login token where the app reads it and rebuilds the headers, so the next
        // calls are made as that user.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("CON_AUTH", "tok-chloe").commit();
        ((LBGApplication) app).setHeaders();
        assertEquals("Chloé", Profile.buildFromJSON((JSONObject) run(WebserviceUsers::myProfile).body).getFirst_name());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        long now = System.currentTimeMillis();
        try {
            LocationUtils.init(app, null);
            assertNull(distanceOfEvent1());
            LocationUtils.init(app, fix(48.8938, 2.3908, now)); // at event 1's place
            // A fix on the event's own spot gives a distance of "0.0".
            assertEquals("0.0", distanceOfEvent1());
            // a newer fix from the location service becomes the best one
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(48.85, 2.35, now + 180000));
            TestSupport.settle(50);
            assertEquals("5.7", distanceOfEvent1());
        } finally {
            // Clears the best fix so other tests start without one.
            LocationUtils.init(app, null);
        }
    }

    @Test
    public void chatApiCallReachesItsCallbackParsed() {
        JSONArray chats = (JSONArray) run(a -> WebserviceChat.getDiscussionChat(1, a)).body;
        assertEquals("Salut Bruno, tu viens à l'expo ?", chats.optJSONObject(0).optString("contents"));
    }

    @Test
    public void refusedCallsReachOnFailure() {
        // An unknown token gives 401 for the profile call and a missing discussion id gives 404;
        // each status reaches onFailure.
        LBCRestClient.setHeader("tok-nobody");
        assertEquals(Integer.valueOf(401), run(WebserviceUsers::myProfile).failed);
        assertEquals(Integer.valueOf(404), run(a -> WebserviceChat.getDiscussionChat(999, a)).failed);
    }
}
