/*
 * Logs in as a stub user, opens Settings from the drawer and taps the logout row. It then checks
 * that the connection screen is started, the main screen finishes and no Facebook access token
 * remains.
 */
package com.lorvirix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;

import java.util.ArrayList;

import org.junit.Test;

public class LogOutTest extends AppTestCase {

    @Test
    public void logOutButtonOfTheSettingsBringsBackTheConnectionScreen() {
        NavigationActivity activity = TestSupport.openAs("tok-bruno");
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        drawer.performItemClick(null, 2, 2); // Settings
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment") != null);
        Fragment settings = activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");

        ArrayList<View> found = new ArrayList<>();
        // The logout view is found by its label text rather than an id, and the first match is
        // clicked.
        settings.getView().findViewsWithText(found, activity.getString(R.string.lbl_logout), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick(); // android:onClick="onDiscoClick"

        // The intent the logout started must target ConnectionActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
