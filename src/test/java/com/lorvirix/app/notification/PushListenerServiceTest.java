/*
 * Tests push handling by starting PushListenerService with message intents and reading the
 * notifications Robolectric records. deliver builds an intent with type, data and message extras,
 * runs the service once and picks the notification whose pending intent's action equals the type.
 * tap starts NavigationActivity from that saved intent and reads a view of the screen it opens.
 * The registration test sends every connection's URI through a recording ProxySelector to check
 * that registration and analytics reach only loopback hosts.
 */
package com.lorvirix.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.fragments.ChatFragmentTest;
import com.lorvirix.app.modeldata.Profile;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushListenerServiceTest extends AppTestCase {

    /** Delivers a push message as the push service does; answers the notification then shown for its type. */
    private static Notification deliver(Context app, String type, String data) {
        // The GcmListenerService onStartCommand hands these extras to onMessageReceived as the
        // data bundle, with no "from" sender.
        Intent message = new Intent().putExtra("type", type).putExtra("data", data).putExtra("message", "Nouveau");
        Robolectric.buildService(PushListenerService.class, message).create().startCommand(0, 1);
        TestSupport.settle(100);
        for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Notifications are told apart by their intent's action, so those of other types
            // already posted are skipped; null means none of this type was shown.
            if (type.equals(shadowOf(shown.contentIntent).getSavedIntent().getAction())) {
                return shown;
            }
        }
        return null;
    }

    /** Taps the notification; answers the text of a view of the screen (tagged so) it opens. */
    private static String tap(Notification notification, String tag, int id) {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View view = activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
        // The view may be filled after the screen appears, so the wait lasts until it holds text.
        TestSupport.waitFor(() -> ((TextView) view).length() > 0);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void registersTheDeviceAndTheUserWithoutReachingOutside() throws Exception {
        List<URI> reached = new CopyOnWriteArrayList<>();
        ProxySelector system = ProxySelector.getDefault();
        // Records every URI Java's networking asks a proxy for, then lets the system selector
        // decide, so connections behave as before.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                reached.add(uri);
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            LBGApplication app = (LBGApplication) TestSupport.openAs(TestSupport.newUser()).getApplication();
            // Signing in starts the registration service; its intent is taken from the shadow
            // application and run by hand.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
            // The push token InstanceID hands out must appear, with the user id, in one logged
            // devices request.
            String push = InstanceID.getInstance(app).getToken(null, null, null), id = String.valueOf(app.getCurrentUser().getId());
            TestSupport.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith("REST S Object : devices")
                    && l.msg.contains(push) && l.msg.contains("\"userId\":" + id)));

            MixpanelAPI mixpanel = MixpanelAPI.getInstance(app, "YOUR_MIXPANEL_TOKEN");
            // Analytics people are identified by the signed-in user's id.
            assertEquals(id, mixpanel.getPeople().getDistinctId());
            mixpanel.flush();
            // Flushing sends the queued analytics; the wait ends once an engage request has gone
            // through the selector.
            TestSupport.waitFor(() -> reached.stream().anyMatch(u -> u.getPath().startsWith("/mixpanel/engage")));
            for (URI uri : reached) {
                // Every host reached, the analytics one included, must resolve to a loopback
                // address.
                assertTrue(uri.toString(), InetAddress.getByName(uri.getHost()).isLoopbackAddress());
            }
        } finally {
            // The default selector is global to the JVM, so it is put back even when the test
            // fails.
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void aChatMessageReachesTheOpenAppElseANotificationOpensItsScreen() throws Exception {
        String token = TestSupport.newUser();
        Profile other = ChatFragmentTest.profile(TestSupport.newUser());
        // The payload holds, under "discussion", the discussion between the two users, turned into
        // JSON by Gson.
        String chat = "{\"discussion\":" + new Gson().toJson(ChatFragmentTest.discussion(ChatFragmentTest.profile(token), other)) + "}";
        NavigationActivity activity = TestSupport.openAs(token);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chat_active).getVisibility());
        // While the app is open the message only shows the chat indicator and posts no
        // notification.
        assertNull(deliver(activity, "CHAT", chat));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_active).getVisibility());

        // Marks the app as paused, after which the test expects messages as notifications.
        LBGApplication.activityPaused();
        assertEquals(other.getFirst_name(), tap(deliver(activity, "CHAT", chat), "ChatMessageFragment", R.id.chat_message_title));
        // An ACTIVITY push carries an activity id; its notification opens that event's screen.
        assertEquals("Expo photo", tap(deliver(activity, "ACTIVITY", "{\"activity_id\":2}"), "EventFragment", R.id.title));
    }
}
