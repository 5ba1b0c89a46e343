/*
 * Drives the connection screen: the four onboarding slides, then the Facebook login reached from
 * them. LoginManager's test hooks choose the token or result the login returns. A successful login
 * must store the token as CON_AUTH, finish the screen and start NavigationActivity. A cancelled or
 * refused one must keep the login screen and show a toast.
 */
package com.lorvirix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.fragments.connection.ConnectionFragmentConnect;
import com.lorvirix.app.webservices.LBCRestClientTest;
import com.lorvirix.app.webservices.WebserviceUsers;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ConnectionActivityTest extends AppTestCase {

    @After
    public void newFacebookAccount() {
        // Clears the test token after each test so the next test does not log in with it.
        LoginManager.setTokenForTests(null);
    }

    private static ConnectionActivity open() {
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        // Gives the posted setup work a moment to run before the test touches the views.
        TestSupport.settle(100);
        return activity;
    }

    private static ConnectionFragmentConnect loginScreen(ConnectionActivity activity) {
        // Only a fragment whose view exists counts, so null means the login screen is not shown
        // yet. Callers poll this through waitFor.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ConnectionFragmentConnect && f.getView() != null) return (ConnectionFragmentConnect) f;
        return null;
    }

    /** Opens the login screen by "pass" and taps its Facebook button. */
    private static Button tapLogin(ConnectionActivity activity) {
        activity.findViewById(R.id.pass).performClick();
        TestSupport.waitFor(() -> loginScreen(activity) != null);
        // The button is returned so a caller can click it again or wait for it to become enabled.
        Button button = (Button) loginScreen(activity).getView().findViewById(R.id.button);
        button.performClick();
        return button;
    }

    @Test
    public void onboardingShowsFourSlidesAndBothWaysLeadToTheLogin() {
        ConnectionActivity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.con_pager);
        View pass = activity.findViewById(R.id.pass), next = activity.findViewById(R.id.but_continue);
        int[] titles = {R.string.inspirez_vous, R.string.explore, R.string.reserver, R.string.echanger};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            TestSupport.settle(50);
            // instantiateItem is used to reach the fragment the adapter holds for position i,
            // whose title must match that slide's string.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(activity.getString(titles[i]), ((TextView) page.getView().findViewById(R.id.title)).getText().toString());
            // pass shows on slides 0 to 2 and continue only on slide 3. For example, i = 3 expects
            // pass hidden and continue visible.
            assertEquals(i < 3, pass.getVisibility() == View.VISIBLE);
            assertEquals(i == 3, next.getVisibility() == View.VISIBLE);
        }
        next.performClick(); // "pass" leads there too: see tapLogin
        TestSupport.waitFor(() -> loginScreen(activity) != null);
    }

    @Test
    public void facebookLoginKeepsTheTokenAndOpensTheMainScreen() {
        // A random token lets each run log in as its own account at the stub server.
        String token = "fb-test-" + UUID.randomUUID();
        LoginManager.setTokenForTests(token);
        ConnectionActivity activity = open();
        tapLogin(activity);
        // The screen finishing marks the login as done. Only then are the started activity and the
        // stored token checked.
        TestSupport.waitFor(activity::isFinishing);

        assertEquals(NavigationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(token, activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("CON_AUTH", null));
        // the headers now name the new user: the server answers the logged-in profile
        JSONObject me = (JSONObject) LBCRestClientTest.run(WebserviceUsers::myProfile).body;
        assertEquals(((LBGApplication) activity.getApplication()).getCurrentUser().getId(), me.optInt("id"));
    }

    @Test
    public void cancelledOrRefusedLoginStaysWithAMessage() {
        ConnectionActivity activity = open();
        // Makes the next login attempt end as cancelled.
        LoginManager.setNextResultForTests(LoginManager.RESULT_CANCEL);
        Button button = tapLogin(activity);
        // Waiting until the button is enabled is taken as the end of the attempt before the toast
        // is read.
        TestSupport.waitFor(button::isEnabled);
        assertEquals(activity.getString(R.string.connect_cancelled), ShadowToast.getTextOfLatestToast());

        LoginManager.setTokenForTests(""); // the server refuses a login without a token
        button.performClick();
        TestSupport.waitFor(button::isEnabled);
        assertEquals(activity.getString(R.string.connect_refused), ShadowToast.getTextOfLatestToast());
        // After both failures, nothing was started, the screen is not finishing and the login
        // fragment is still visible.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertTrue(loginScreen(activity).isVisible());
    }
}
