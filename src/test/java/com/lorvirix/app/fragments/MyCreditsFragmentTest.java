/*
 * Checks the credits screen opened from the drawer's second entry: a fresh user starts at 0 € with
 * their own code shown, a valid code raises the amount on the screen and in the drawer, and a
 * refused code only shows a toast.
 */
package com.lorvirix.app.fragments;

import static com.lorvirix.app.fragments.EventFragmentTest.shown;
import static com.lorvirix.app.fragments.EventFragmentTest.text;
import static com.lorvirix.app.fragments.EventFragmentTest.waitText;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyCreditsFragmentTest extends AppTestCase {

    @Test
    public void aCodeAddsItsCreditToTheProfileAndTheDrawer() {
        NavigationActivity activity = TestSupport.openAs(TestSupport.newUser());
        LBGApplication app = (LBGApplication) activity.getApplication();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        // Position 1 of the drawer list is the credits entry.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        View view = shown(activity, "MyCreditsFragment");
        assertEquals("0 € " + app.getCurrentUser().getCode(), text(view, R.id.credits_amount) + " " + text(view, R.id.credits_my_code));

        ((EditText) view.findViewById(R.id.credits_code)).setText("AMI5");
        view.findViewById(R.id.credits_valider).performClick();
        // AMI5 must credit 5 €; the drawer entry shows the same amount without the space.
        waitText(view, R.id.credits_amount, "5 €");
        assertEquals("5€", BookFragmentTest.drawer(activity, 1));

        ((EditText) view.findViewById(R.id.credits_code)).setText("INCONNU");
        view.findViewById(R.id.credits_valider).performClick();
        // A refused code leaves the amount unchanged, so the test waits on the toast text taken
        // from the string resource and then checks the amount.
        TestSupport.waitFor(() -> activity.getString(R.string.credits_code_refused).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5 €", text(view, R.id.credits_amount));
    }
}
