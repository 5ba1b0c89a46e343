/*
 * Checks how LocationUtils picks its best fix and how that fix reaches the distances shown in the
 * event lists. fix builds a Location with a chosen provider, position, time and accuracy.
 * distanceFrom feeds one through the shadow location manager, waits until LocationUtils holds it
 * as the best fix, then reselects a day and reads the first card's distance. The rule test calls
 * isBetterLocation directly and needs no activity.
 */
package com.lorvirix.app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.fragments.SelectionFragment;
import com.lorvirix.app.fragments.SelectionFragmentTest;

import org.junit.Test;

public class LocationUtilsTest extends AppTestCase {

    static Location fix(String provider, double latitude, double longitude, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    /** Sends the fix, then shows a day again: the distance of its first card (Expo photo, Musée du Quai). */
    static String distanceFrom(NavigationActivity activity, Location fix, int day) {
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Matching on time tells the new fix apart from an earlier best, so the list is read only
        // once the new fix has been kept.
        TestSupport.waitFor(() -> LocationUtils.getLastBestLocation() != null && LocationUtils.getLastBestLocation().getTime() == fix.getTime());
        SelectionFragment list = SelectionFragmentTest.shortList(activity);
        ((RadioGroup) list.getView().findViewById(R.id.day_group)).getChildAt(day).performClick();
        SelectionFragmentTest.names(list);
        return SelectionFragmentTest.text(((RecyclerView) list.getView().findViewById(R.id.recycler_your_picks)).getChildAt(0), R.id.distance);
    }

    @Test
    public void asksThePermissionThenKeepsTheBestFixWhoseDistancesTheListsShow() {
        NavigationActivity activity = TestSupport.openAs("tok-bruno");
        // The finally block resets the best fix even when an assertion fails.
        try {
            shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            // Starting LocationUtils without a fix makes it ask for permission, which the next
            // line checks by its request code.
            LocationUtils.init(activity, null);
            assertEquals(248, shadowOf(activity).getLastRequestedPermission().requestCode);
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            // The permission is granted on the shadow application and the result then delivered to
            // the activity under the same request code.
            activity.onRequestPermissionsResult(248, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});

            // coarse only: network fixes, and GPS (fine) isn't asked for
            assertTrue(shadowOf(activity.getSystemService(LocationManager.class)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
            long now = System.currentTimeMillis();
            // With no fix before it, this one is kept outright; it gives 6 Km for the first card
            // of day 1.
            assertEquals("6 Km", distanceFrom(activity, fix("network", 48.8190, 2.3466, now, 50), 1));      // Stade Charléty
            // One millisecond newer and more accurate (10 against 50), so it replaces the best
            // fix; the first card of day 0 is then 8 Km away.
            assertEquals("8 Km", distanceFrom(activity, fix("network", 48.8938, 2.3908, now + 1, 10), 0));  // Parc de la Villette
        } finally {
            LocationUtils.init(activity, null);   // no fix for the other tests
        }
    }

    @Test
    public void aFixReplacesTheBestOnlyWhenNewerOrMoreAccurate() {
        // Each case is set against one best fix at time t with 100 m accuracy; offsets of 121 000
        // ms pass the two-minute mark either way, while 60 000 and 90 000 ms stay inside it.
        long t = 10_000_000;
        Location best = fix("gps", 0, 0, t, 100);
        assertTrue(LocationUtils.isBetterLocation(best, null));
        assertTrue(LocationUtils.isBetterLocation(fix("gps", 0, 0, t + 121_000, 900), best));     // over 2 min newer
        assertFalse(LocationUtils.isBetterLocation(fix("gps", 0, 0, t - 121_000, 5), best));      // over 2 min older
        assertTrue(LocationUtils.isBetterLocation(fix("network", 0, 0, t - 60_000, 50), best));   // more accurate
        assertTrue(LocationUtils.isBetterLocation(fix("network", 0, 0, t + 1, 100), best));       // newer, as accurate
        // Inside the two minutes a newer fix that is somewhat less accurate still wins, but only
        // from the same provider: 150 m worse passes and 250 m worse does not.
        assertTrue(LocationUtils.isBetterLocation(fix("gps", 0, 0, t + 90_000, 250), best));      // newer, 150 m worse
        assertFalse(LocationUtils.isBetterLocation(fix("network", 0, 0, t + 90_000, 250), best)); // ... other provider
        assertFalse(LocationUtils.isBetterLocation(fix("gps", 0, 0, t + 90_000, 350), best));     // newer, 250 m worse
        assertFalse(LocationUtils.isBetterLocation(fix("gps", 0, 0, t - 1, 100), best));          // older, as accurate
    }
}
