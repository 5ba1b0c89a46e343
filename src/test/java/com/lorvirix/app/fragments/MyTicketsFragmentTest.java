/*
 * Checks the tickets list reached from the drawer's first entry. A new user stores a card nonce
 * and buys a ticket through WebserviceEvent, and the label on the first row's button then tells
 * the ticket's state. Tapping a usable row opens TicketValidationFragment, whose button validates
 * the ticket, after which the row must show Validé and stop taking clicks. An expired ticket of a
 * seeded login must likewise not be clickable.
 */
package com.lorvirix.app.fragments;

import static com.lorvirix.app.fragments.EventFragmentTest.shown;
import static com.lorvirix.app.fragments.EventFragmentTest.text;
import static com.lorvirix.app.fragments.EventFragmentTest.waitText;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.webservices.WebserviceEvent;

import org.junit.Test;

public class MyTicketsFragmentTest extends AppTestCase {

    /** The drawer's first entry lists the tickets. */
    static RecyclerView tickets(NavigationActivity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        // Position 0 of the drawer list is the tickets entry.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        return (RecyclerView) shown(activity, "MyTicketsFragment").findViewById(R.id.recycler_tickets);
    }

    static View firstRow(RecyclerView list, String button) {
        // Polls until the first row exists and its button shows the wanted label, so callers wait
        // for the ticket's state and not merely for any row.
        TestSupport.waitFor(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.button).equals(button));
        return list.getChildAt(0);
    }

    @Test
    public void aUsableTicketIsValidatedAtTheEntrance() {
        NavigationActivity activity = TestSupport.openAs(TestSupport.newUser());
        BookFragmentTest.storeCard(activity, "nonce-4242");
        // The purchase goes through the webservice call rather than the UI; the list opened below
        // then polls for its row.
        BookFragmentTest.answered(handler -> WebserviceEvent.buyTickets(activity, 1, "10", handler));
        RecyclerView list = tickets(activity);
        View row = firstRow(list, "Déchirer le billet");
        // Title, count and price of the bought ticket: 1 ticket for 12 €.
        assertEquals("Soirée électro 1 ticket(s) 12 €", text(row, R.id.title) + " " + text(row, R.id.number_ticket) + " " + text(row, R.id.price_ticket));

        row.performClick();
        View validation = shown(activity, "TicketValidationFragment");
        validation.findViewById(R.id.ticket_validation_button).performClick();
        waitText(validation, R.id.ticket_validation_button, "Validé");
        // A rebind leaves the row clickable until its ticket is parsed again.
        TestSupport.waitFor(() -> !firstRow(list, "Validé").isClickable());
    }

    @Test
    public void anExpiredTicketCannotBeUsed() {
        RecyclerView list = tickets(TestSupport.openAs("tok-damien"));
        // This seeded login's first ticket has expired: the row must read Expiré and not be
        // clickable.
        TestSupport.waitFor(() -> !firstRow(list, "Expiré").isClickable());
    }
}
