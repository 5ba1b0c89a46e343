/*
 * Robolectric tests of the main navigation screen: the drawer and its counts, the bottom tabs and
 * pager, the loading overlay, the offline screen, launch intents and receiver cleanup. Tests start
 * the screen either through TestSupport.openAs or through launch here, which stores a login token
 * in the app's private preferences and calls setHeaders before the activity is built. Loading is
 * asynchronous, so results are polled with TestSupport.waitFor. A screen counts as displayed when
 * shown finds a fragment under its tag.
 */
package com.lorvirix.app.activities;

import static com.lorvirix.app.fragments.SelectionFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.fragments.SelectionFragmentTest;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NavigationActivityTest extends AppTestCase {

    /**
     * True as soon as the manager holds a fragment with this tag, even before its view exists;
     * callers poll it instead of asserting it once.
     */
    static boolean shown(NavigationActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /** Starts the main screen logged in as the token's user, from this launch intent. */
    public static ActivityController<NavigationActivity> launch(String token, Intent intent) {
        LBGApplication app = (LBGApplication) org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the token is already stored under CON_AUTH when
        // setHeaders runs on the next line.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("CON_AUTH", token).commit();
        app.setHeaders();
        // setup takes the activity through create, start, resume and makes it visible, so the
        // returned controller holds a running screen that only needs pause, stop and destroy
        // later.
        return Robolectric.buildActivity(NavigationActivity.class, intent).setup();
    }

    @Test
    public void theDrawerShowsTheProfileFollowsItsCountsAndOpensItsEntries() {
        NavigationActivity activity = TestSupport.openAs("tok-alice");
        ListView drawer = activity.findViewById(R.id.drawer_list);
        ImageView avatar = activity.findViewById(R.id.profile_image), background = activity.findViewById(R.id.profile_background);
        assertEquals("Alice", text(activity.getWindow().getDecorView(), R.id.firstname));
        // Drawer row 0 holds the ticket count and row 1 the rewards with a euro sign; joining both
        // lets one assertion report both.
        assertEquals("3 5€", text(drawer.getChildAt(0), R.id.data_number) + " " + text(drawer.getChildAt(1), R.id.data_number));
        // The avatar and background images arrive asynchronously, so the test waits for both
        // drawables rather than checking them at once.
        TestSupport.waitFor(() -> avatar.getDrawable() != null && background.getDrawable() != null);

        ((LBGApplication) activity.getApplication()).getCurrentUser().addTickets(2);
        ((LBGApplication) activity.getApplication()).getCurrentUser().setRewards(15);
        // Worked: 3 tickets plus addTickets(2) gives 5, and setRewards(15) replaces 5 with 15, so
        // after these two broadcasts the drawer should read "5 15€".
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("TicketBOOKED"));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("Reward"));
        // LocalBroadcastManager.sendBroadcast delivers later on the main looper, so time must pass
        // before the rows are read.
        TestSupport.settle(100);
        assertEquals("5 15€", text(drawer.getChildAt(0), R.id.data_number) + " " + text(drawer.getChildAt(1), R.id.data_number));

        // Drawer positions 0 to 3 map in order to these fragment tags.
        String[] screens = {"MyTicketsFragment", "MyCreditsFragment", "SettingsFragment", "ShareFragment"};
        for (int i = 0; i < screens.length; i++) {
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            String screen = screens[i];
            // Each screen is awaited before the next click, so a slow transaction is not overtaken
            // by the following one.
            TestSupport.waitFor(() -> shown(activity, screen));
        }
        ((View) background.getParent()).performClick();
        // Tapping the profile header, the background image's parent, opens the profile screen.
        TestSupport.waitFor(() -> shown(activity, "ProfilFragment"));
    }

    @Test
    public void aTabTapMovesThePagerAndASwipeMovesTheHighlight() {
        NavigationActivity activity = TestSupport.openAs("tok-bruno");
        ViewPager pager = activity.findViewById(R.id.fragment);
        activity.findViewById(R.id.chat).performClick();
        // Tapping the chat tab selects pager page 2; the alpha check below gives selection,
        // explorer and chat as pages 0, 1 and 2.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        TestSupport.settle(50);
        // After a programmatic move to page 1, only the explorer tab is fully opaque and the other
        // two are dimmed to 0.5; the floats print as "0.5" and "1.0".
        assertEquals("0.5 1.0 0.5", activity.findViewById(R.id.selection).getAlpha() + " "
                + activity.findViewById(R.id.explorer).getAlpha() + " " + activity.findViewById(R.id.chat).getAlpha());
    }

    @Test
    public void theProgressOverlayCoversAListWhileItLoads() {
        NavigationActivity activity = TestSupport.openAs("tok-bruno");
        FragmentManager fm = activity.getSupportFragmentManager();
        // Waits out the first load's overlay, so the overlay checked below is the one the day tap
        // causes.
        TestSupport.waitFor(() -> !shown(activity, "ProgressFragment"));
        ((RadioGroup) activity.findViewById(R.id.day_group)).getChildAt(3).performClick();
        // Runs the overlay's add now, before the load can finish and remove it again.
        fm.executePendingTransactions();
        assertNotNull(fm.findFragmentByTag("ProgressFragment"));
        TestSupport.waitFor(() -> !shown(activity, "ProgressFragment"));
        // The overlay leaves no back-stack entry behind.
        assertEquals(0, fm.getBackStackEntryCount());
    }

    @Test
    public void anUnknownHostAtFirstLoadShowsNoInternetUntilTheNetworkComesBack() throws Exception {
        // The API base comes from a system property; the old value is kept so the finally block
        // can restore it even if the wait fails.
        String api = System.getProperty("lorvirix.api");
        // The .invalid top-level domain never resolves, so the first request fails with an unknown
        // host.
        System.setProperty("lorvirix.api", "http://no-such-host.invalid/api/");
        ActivityController<NavigationActivity> controller = launch("tok-bruno", new Intent());
        NavigationActivity offline = controller.get();
        try {
            TestSupport.waitFor(() -> shown(offline, "NoInternetFragment"));
        } finally {
            System.setProperty("lorvirix.api", api);
        }
        // This is a context broadcast, not a local one; the wait below requires a different
        // activity instance, a loaded user and no offline screen.
        offline.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        TestSupport.waitFor(() -> controller.get() != offline && ((LBGApplication) offline.getApplication()).getCurrentUser() != null
                && !shown(controller.get(), "NoInternetFragment"));
    }

    @Test
    public void aLauncherStartOpensNothingAndADestroyedScreenLeavesNoReceivers() throws Exception {
        // ACTION_MAIN is the intent a launcher start carries.
        ActivityController<NavigationActivity> controller = launch("tok-bruno", new Intent(Intent.ACTION_MAIN));
        NavigationActivity activity = controller.get();
        TestSupport.waitFor(() -> ((LBGApplication) activity.getApplication()).getCurrentUser() != null);
        TestSupport.settle(1700);   // the launch intent is read 1.5 s after the profile
        // No back-stack entry means the plain launcher intent opened no screen.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The click handler is called directly with a null view.
        activity.onProfileClick(null);
        TestSupport.waitFor(() -> shown(activity, "ProfilFragment"));
        // Drives onPause, onStop and onDestroy, so any unregistration in those callbacks has run
        // before the receivers are inspected.
        controller.pause().stop().destroy();
        // LocalBroadcastManager keeps its registrations in the private mActions map keyed by
        // action, and offers no public query, so reflection reads it.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        Map<?, ?> receivers = (Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(activity));
        for (String action : new String[]{"Avatar", "Reward", "TicketBOOKED", "Reload", "ProfileMe", "CHAT", "NEWDISCUSSION"})
            assertFalse(action, receivers.containsKey(action));
    }

    @Test
    public void aCategoryNotificationOpensThatCategorysList() {
        // The CATEGORY action carries a JSON data extra naming category 2.
        NavigationActivity activity = launch("tok-bruno", new Intent("CATEGORY").putExtra("data", "{\"category_id\":2}")).get();
        TestSupport.waitFor(() -> shown(activity, "SelectionFragment"));
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("SelectionFragment");
        assertEquals("Expo photo", SelectionFragmentTest.names(list));
        assertEquals("Expositions", text(list.getView(), R.id.title));
        // The category list is shown with the pager on page 1, the explorer tab.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.fragment)).getCurrentItem());
    }
}
