/*
 * Runs the payment screen reached from a booking of 10. The card fields are filled and the first
 * submission is refused, leaving the user's cc null. The private static paid flag of
 * BraintreeClient is then set by reflection so that the second submission succeeds, and the flag
 * is reset afterwards. Once payment succeeds the screen is removed, the masked card is stored on
 * the current user, and the BookFragment below is resumed.
 */
package com.lorvirix.app.fragments;

import static com.lorvirix.app.fragments.EventFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.braintreepayments.api.BraintreeClient;
import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PaiementFragmentTest extends AppTestCase {

    @Test
    public void aCardEnteredWhileBookingIsKeptOnlyOncePaid() throws Exception {
        NavigationActivity activity = TestSupport.openAs(TestSupport.newUser());
        LBGApplication app = (LBGApplication) activity.getApplication();
        // book opens the booking screen for 10, and valider moves on to payment.
        BookFragmentTest.book(activity, 10).findViewById(R.id.valider).performClick();
        View view = shown(activity, "PaiementFragment");
        ((EditText) view.findViewById(R.id.paiement_number)).setText("4111 1111 1111 4242");
        ((EditText) view.findViewById(R.id.paiement_month)).setText("12");
        ((EditText) view.findViewById(R.id.paiement_year)).setText("30");
        ((EditText) view.findViewById(R.id.paiement_cvv)).setText("123");

        // The billing service answers unpaid: the card is refused and nothing is kept.
        view.findViewById(R.id.paiement_valider).performClick();
        // The button is disabled while the request runs and enabled again once the refusal has
        // come back, so the toast can be read afterwards.
        TestSupport.waitFor(() -> view.findViewById(R.id.paiement_valider).isEnabled());
        assertEquals("Carte refusée : paiement refusé par le service de paiement.", ShadowToast.getTextOfLatestToast());
        assertNull(app.getCurrentUser().cc);

        // The flag is static and shared, so it is reset in finally even when the wait fails,
        // leaving later tests on the refused path.
        setPaid(true);
        try {
            view.findViewById(R.id.paiement_valider).performClick();
            TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PaiementFragment") == null);
        } finally {
            setPaid(false);
        }
        // Only the last four digits stay readable: 4111 1111 1111 4242 becomes twelve stars
        // followed by 4242.
        TestSupport.waitFor(() -> "************4242".equals(app.getCurrentUser().cc));
        assertEquals(true, activity.getSupportFragmentManager().findFragmentByTag("BookFragment").isResumed());
    }

    /** Switches the billing stand-in's private flag; only this test makes it answer paid. */
    private static void setPaid(boolean paid) throws Exception {
        // getDeclaredField needs the exact private name; setAccessible lets setBoolean write it,
        // with a null target because the field is static.
        Field field = BraintreeClient.class.getDeclaredField("paid");
        field.setAccessible(true);
        // Writes under the class lock, so any code synchronizing on BraintreeClient.class sees the
        // change in order with its own accesses.
        synchronized (BraintreeClient.class) {
            field.setBoolean(null, paid);
        }
    }
}
