/*
 * Lets the user pick a ticket count for one event, shows the price breakdown with their reward
 * credit deducted, and buys the tickets through the event web service. setEvent must be called
 * before the view is created, because onViewCreated and selectNumberTicket read the event's price.
 * The credit is read once in onCreate, and soustotal is updated by selectNumberTicket at each
 * picker change. On success the app's current user gains the tickets and has its rewards reduced,
 * two local broadcasts go out, and navigation returns home and opens the tickets screen. Without a
 * stored card, or on the listed payment errors, it opens the payment screen.
 */
package com.lorvirix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.modeldata.Event;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceEvent;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class BookFragment extends Fragment {

    /**
     * Action of the local broadcast sent after a successful purchase.
     */
    public static final String TICKETBOOKED="TicketBOOKED";
    private TextView tv_number_ticket, tv_number_ticket_price, tv_sous_total, tv_credit, tv_total;
    private Event event;
    /**
     * Reward credit of the current user, shown as a deduction and used to compute the rewards left
     * after buying.
     */
    private int credit=0;
    /**
     * Count times unit price for the picker's current value.
     */
    private int soustotal=0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credit=((LBGApplication)getActivity().getApplication()).getCurrentUser().getRewards();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_number_ticket = (TextView) view.findViewById(R.id.nb_billets);
        tv_number_ticket_price = (TextView) view.findViewById(R.id.nb_billets_price);
        tv_sous_total = (TextView) view.findViewById(R.id.sous_total_price);
        tv_credit = (TextView) view.findViewById(R.id.credit);
        tv_total = (TextView) view.findViewById(R.id.price);

        tv_number_ticket_price.setText(String.format("%d €", event.getPrice()));

        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        numberPicker.setMinValue(0);
        // The picker allows 0 to 20 tickets; a count of 0 still reaches the purchase request.
        numberPicker.setMaxValue(20);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectNumberTicket(newVal);
            }
        });

        // setValue does not invoke the change listener, so the labels for the initial count of one
        // are filled by the explicit call below.
        numberPicker.setValue(1);
        selectNumberTicket(1);

        Button valider= (Button) view.findViewById(R.id.valider);
        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a stored card no request is made, and the payment screen opens instead.
                if(checkCB()) {

                    // The count and subtotal are kept as sent, so onSuccess books what was bought.
                    final int number = numberPicker.getValue(), bought = soustotal;
                    // Only the count and the event id are sent; the price and credit computed here
                    // are not part of the request.
                    WebserviceEvent.buyTickets(getActivity(), number, event.getId(), new MyJsonHTTPHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            Toast.makeText(getActivity(), "Ticket acheté", Toast.LENGTH_SHORT).show();
                            ((LBGApplication) getActivity().getApplication()).getCurrentUser().addTickets(number);

                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(TICKETBOOKED));

                            // Example: credit 10, subtotal 25 sets rewards to 0. Credit 30,
                            // subtotal 25 sets rewards to 5.
                            if (credit - bought <= 0) {
                                ((LBGApplication) getActivity().getApplication()).getCurrentUser().setRewards(0);
                            } else {
                                ((LBGApplication) getActivity().getApplication()).getCurrentUser().setRewards(credit - bought);
                            }
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("Reward"));

                            ((NavigationActivity) getActivity()).backStacktoHome();

                            ((NavigationActivity) getActivity()).addSlideInFragment(new MyTicketsFragment(), true);
                        }


                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // Three specific server codes send the user to the payment screen with
                            // the code shown; any other response text is only shown in a toast.
                            if(responseString.contentEquals("8500") || responseString.contentEquals("8503") || responseString.contentEquals("8508")) {
                                Toast.makeText(getActivity(), responseString + " - Merci de vérifier vos infos de paiement pour acheter votre billet", Toast.LENGTH_SHORT).show();
                                PaiementFragment paiementFragment = new PaiementFragment();
                                paiementFragment.setFromEvent(true);
                                ((NavigationActivity)getActivity()).addSlideInFragment(paiementFragment, false);
                            } else {
                                Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    PaiementFragment paiementFragment = new PaiementFragment();
                    paiementFragment.setFromEvent(true);
                    ((NavigationActivity)getActivity()).addSlideInFragment(paiementFragment, false);
                }
            }
        });
    }

    /**
     * Looks only at whether the current user's cc field is set, not at its content.
     */
    private boolean checkCB() {
        return ( ((LBGApplication)getActivity().getApplication()).getCurrentUser().cc != null );
    }

    private void selectNumberTicket(int newVal) {
        tv_number_ticket.setText(String.format("%d billets à", newVal));
        int price=event.getPrice();
        soustotal = newVal * price;
        tv_sous_total.setText(String.format("%d €", soustotal));
        // The credit line always shows the whole credit, whatever the subtotal.
        tv_credit.setText(String.format("-%d €", credit));
        // The total is count times price minus the full credit; for example, 3 tickets at 15 with
        // a credit of 10 show a subtotal of 45 and a total of 35.
        tv_total.setText(String.format("%d €", newVal * price - credit));
    }

    public void setEvent(Event event) {
        this.event = event;
    }
}
