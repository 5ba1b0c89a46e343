/*
 * Tests the settings screen opened from the drawer's third entry: its eight rows, the version
 * label, where each row leads, and the three notification switches. openSettings stores the
 * activity in a field, which the first test then reads for a string resource and for started
 * intents. kept reads one boolean from user/me on the API named by the lorvirix.api property, so
 * switch changes are checked on the server and again on a new start of the app.
 */
package com.lorvirix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.activities.NavigationActivityTest;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;

public class SettingsFragmentTest extends AppTestCase {

    private NavigationActivity activity;

    /** Opens the settings from the drawer, as a user does. */
    private View openSettings(NavigationActivity opened) {
        activity = opened;
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        // Position 2 of the drawer list is the settings entry; no row view is passed, only the
        // position.
        drawer.performItemClick(null, 2, 2);
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment") != null);
        return activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment").getView();
    }

    @Test
    public void entriesOpenTheirScreensAndIntents() {
        View root = openSettings(TestSupport.openAs("tok-bruno"));
        ListView list = (ListView) root.findViewById(R.id.setting_list);
        assertEquals(8, list.getAdapter().getCount());
        // Row views are built directly from the adapter, whatever the ListView has laid out.
        View city = list.getAdapter().getView(0, null, list);
        assertEquals("Paris", ((TextView) city.findViewById(R.id.data_number)).getText().toString());
        assertNotNull(((ImageView) city.findViewById(R.id.icon)).getDrawable());
        // The last row, index 7, hides its icon.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(7, null, list).findViewById(R.id.icon).getVisibility());
        assertEquals("V 2.0.10 (168520)", ((TextView) root.findViewById(R.id.version)).getText().toString());

        // One expected result per row index: a fragment tag for a screen, a data string for an
        // intent.
        String[] expected = {"CityFragment", "PaiementFragment", "AddPlanFragment",
                "http://play.google.com/store/apps/details?id=com.lorvirix.app", "https://www.facebook.com/exampleapp/?fref=ts",
                "tel:" + activity.getString(R.string.phone_number), "BlockedFragment", "https://www.app.example/terms-conditions"};
        for (int i = 0; i < 8; i++) {
            list.performItemClick(null, i, i);
            // Gives the transaction or activity start time to run; fragments are not popped
            // between clicks, so each tag is looked up in the same manager.
            TestSupport.settle(50);
            if (expected[i].endsWith("Fragment")) {
                assertNotNull(expected[i], activity.getSupportFragmentManager().findFragmentByTag(expected[i]));
            } else {
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Index 5 dials the phone number from the string resource; every other row that is
                // not a fragment opens a view intent.
                assertEquals(i == 5 ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, next.getAction());
                assertEquals(expected[i], next.getDataString());
            }
        }
    }

    /** A setting as the server keeps it (user/me). */
    private static boolean kept(String token, String field) {
        try {
            URLConnection c = new URL(System.getProperty("lorvirix.api") + "user/me").openConnection();
            c.setRequestProperty("Authorization", token);
            // Failures are wrapped in AssertionError, so the lambda passed to waitFor needs no
            // checked exception.
            return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getBoolean(field);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String states(View root) {
        String s = "";
        for (int id : new int[]{R.id.set_new_message, R.id.set_near_friends, R.id.set_near_plans}) {
            s += ((Switch) root.findViewById(id)).isChecked() + " ";
        }
        // Gives the three switch states in the order new message, near friends, near plans, for
        // example true false false.
        return s.trim();
    }

    @Test
    public void switchesStartFromTheProfileAndPostAllThree() {
        String token = TestSupport.newUser();
        View root = openSettings(TestSupport.openAs(token));
        // A new user starts with all three switches on.
        assertEquals("true true true", states(root));
        root.findViewById(R.id.set_near_friends).performClick();
        // After each click the test waits until the server reports that field as false.
        TestSupport.waitFor(() -> !kept(token, "friend_near_by"));
        root.findViewById(R.id.set_near_plans).performClick();
        TestSupport.waitFor(() -> !kept(token, "activity_near_by"));
        // What the server kept is what the next start of the app reads (user/me).
        assertEquals("true false false", states(openSettings(TestSupport.openAs(token))));
    }

    @Test
    public void aSwitchWorksBeforeTheProfileHasLoaded() {
        // a login the server no longer knows: no profile is cached
        View root = openSettings(NavigationActivityTest.launch("tok-gone", new Intent()).get());
        String before = states(root);
        root.findViewById(R.id.set_near_friends).performClick();
        // Only a change is asserted: the click must flip the state even though no profile exists,
        // and the starting values are not checked.
        assertNotEquals(before, states(root));
    }
}
