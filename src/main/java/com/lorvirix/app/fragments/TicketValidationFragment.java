/*
 * Shows one ticket's number and, on a tap, sends its validation with
 * WebserviceUsers.validateTickets. The id lives in ticket_id: setTicket_id sets it, and it is
 * carried across recreation through the saved state. The server's answer goes to validated or
 * refused. On success MyTicketsFragment, found by its tag, is reloaded and the screen closes after
 * CLOSE_DELAY. On a refusal the button is enabled again and the reason is shown in a toast.
 */
package com.lorvirix.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirix.app.R;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceUsers;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Shown over the ticket list when a usable ticket is tapped: the button tears one ticket at the
 * entrance. On success it reads "Validé", the list behind is reloaded and the screen closes.
 * setTicket_id must be called before the fragment is shown.
 */
public class TicketValidationFragment extends Fragment {

    /**
     * Bundle key for ticket_id, so a recreated fragment still knows which ticket it shows.
     */
    private static final String TICKETID = "TICKETID";
    /** How long "Validé" stays on screen before it closes. */
    private static final long CLOSE_DELAY = 1500;
    private int ticket_id;
    private Button button;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has a saved state; a new one keeps the id setTicket_id stored.
        if (savedInstanceState != null) {
            ticket_id = savedInstanceState.getInt(TICKETID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TICKETID, ticket_id);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ticket_validation, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView number = (TextView) view.findViewById(R.id.ticket_validation_number);
        // If setTicket_id was never called, the int default of 0 is shown and sent.
        number.setText(getString(R.string.ticket_validation_number, ticket_id));

        button = (Button) view.findViewById(R.id.ticket_validation_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
    }

    private void validate() {
        // Disabled while the server answers, so one tap tears one ticket.
        button.setEnabled(false);

        // Both failure overloads end in refused: the text one passes the raw body, the JSON one
        // passes its "message" key.
        WebserviceUsers.validateTickets(ticket_id, new MyJsonHTTPHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                validated();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                refused(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // optString with a null fallback keeps a missing key as null, so refused shows
                // only the fixed text.
                refused(errorResponse != null ? errorResponse.optString("message", null) : null);
            }
        });
    }

    private void validated() {
        // The answer can come after the fragment is detached or its view is destroyed; then there
        // is nothing left to update.
        if (getActivity() == null || getView() == null) {
            return;
        }
        button.setText(R.string.ticket_validation_done);

        // The list behind this screen shows the ticket used (or "Validé") once reloaded.
        MyTicketsFragment myTicketsFragment = (MyTicketsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MyTicketsFragment");
        // Refreshed only when the list is found and still has a view.
        if (myTicketsFragment != null && myTicketsFragment.getView() != null) {
            myTicketsFragment.refresh();
        }

        // Posted on the button so the close runs on the main thread after the delay.
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only while this screen is still the one on top.
                if (isResumed()) {
                    // Popping the back stack removes this screen and uncovers the list.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }, CLOSE_DELAY);
    }

    private void refused(String message) {
        if (getActivity() == null || getView() == null) {
            return;
        }
        // Enabled again so the user can retry the same ticket.
        button.setEnabled(true);
        String text = getString(R.string.ticket_validation_refused);
        // A null or empty message leaves only the fixed text; a message "expired" gives that text,
        // then " : expired".
        if (message != null && message.length() > 0) {
            text = text + " : " + message;
        }
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public void setTicket_id(int ticket_id) {
        this.ticket_id = ticket_id;
    }
}
