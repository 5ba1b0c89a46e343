package com.lorvirix.app.fragments;

import static com.lorvirix.app.fragments.EventFragmentTest.shown;
import static com.lorvirix.app.fragments.EventFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.modeldata.DrawerItem;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceUsers;

import cz.msebera.android.httpclient.Header;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;

public class BookFragmentTest extends AppTestCase {

    /** Runs a call of the app and waits for its answer. */
    static void answered(Consumer<MyJsonHTTPHandler> call) {
        boolean[] done = {false};
        call.accept(new MyJsonHTTPHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                done[0] = true;
            }
        });
        TestSupport.waitFor(() -> done[0]);
    }

    /** Keeps a card of this nonce at the server, then lets the profile read it back (getCC). */
    static void storeCard(NavigationActivity activity, String nonce) {
        answered(handler -> WebserviceUsers.postCC(activity, nonce, "123", handler));
        LBGApplication app = (LBGApplication) activity.getApplication();
        app.setUser(app.getCurrentUser());
        TestSupport.waitFor(() -> app.getCurrentUser().cc != null);
    }

    /** The number the drawer shows in this entry. */
    static String drawer(NavigationActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        return ((DrawerItem) drawer.getAdapter().getItem(position)).getData_number();
    }

    /** The event's "Réserver" button opens the booking screen. */
    static View book(NavigationActivity activity, int eventId) {
        EventFragmentTest.press(activity, eventId);
        return shown(activity, "BookFragment");
    }

    @Test
    public void buysWithTheStoredCardAndTheCredit() throws Exception {
        String token = TestSupport.newUser();
        EventFragmentTest.serverGet(token, "reward/NOEL20");
        NavigationActivity activity = TestSupport.openAs(token);
        storeCard(activity, "nonce-4242");
        View view = book(activity, 10);
        NumberPicker picker = (NumberPicker) view.findViewById(R.id.number_picker);
        picker.setValue(2);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 2);
        assertEquals("24 € -20 € 4 €", text(view, R.id.sous_total_price) + " " + text(view, R.id.credit) + " " + text(view, R.id.price));
        picker.setValue(1);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 2, 1);

        view.findViewById(R.id.valider).performClick();
        shown(activity, "MyTicketsFragment");
        // The profile's tickets and rewards, as the drawer shows them after the broadcasts.
        assertEquals("1 8€", drawer(activity, 0) + " " + drawer(activity, 1));
    }

    @Test
    public void aDeclinedCardOpensThePayment() {
        // Without a card see PaiementFragmentTest; here the stored card is declined (8503).
        NavigationActivity activity = TestSupport.openAs(TestSupport.newUser());
        storeCard(activity, "nonce-declined");
        book(activity, 10).findViewById(R.id.valider).performClick();
        shown(activity, "PaiementFragment");
    }
}
