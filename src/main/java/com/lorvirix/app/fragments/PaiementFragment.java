package com.lorvirix.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.NonceListener;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceUsers;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Card entry, from the settings or from a booking that found no usable card. The billing service
 * turns the card into a nonce, which is sent with the cvv to the server; the profile's cc then
 * comes from the server again. From a booking (setFromEvent(true)) the screen goes back to it once
 * the card is kept. A card the billing service refuses is told in a Toast and the screen stays.
 */
public class PaiementFragment extends Fragment {

    private static final String FROMEVENT = "FROMEVENT";
    private boolean fromEvent = false;
    private EditText et_number, et_month, et_year, et_cvv;
    private TextView tv_current;
    private Button valider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fromEvent = savedInstanceState.getBoolean(FROMEVENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FROMEVENT, fromEvent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paiement, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Touching outside the fields closes the keyboard.
        ((NavigationActivity) getActivity()).setupUI(view);

        tv_current = (TextView) view.findViewById(R.id.paiement_current);
        et_number = (EditText) view.findViewById(R.id.paiement_number);
        et_month = (EditText) view.findViewById(R.id.paiement_month);
        et_year = (EditText) view.findViewById(R.id.paiement_year);
        et_cvv = (EditText) view.findViewById(R.id.paiement_cvv);
        valider = (Button) view.findViewById(R.id.paiement_valider);

        showCurrentCard();

        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCard();
            }
        });
    }

    private void showCurrentCard() {
        Profile user = ((LBGApplication) getActivity().getApplication()).getCurrentUser();
        if (user != null && user.cc != null) {
            tv_current.setText(getString(R.string.paiement_current, user.cc));
        } else {
            tv_current.setText(R.string.paiement_no_card);
        }
    }

    private void sendCard() {
        final String number = et_number.getText().toString().replaceAll("[^0-9]", "");
        final String month = et_month.getText().toString().trim();
        final String year = et_year.getText().toString().trim();
        final String cvv = et_cvv.getText().toString().trim();

        if (!isValid(number, month, year, cvv)) {
            Toast.makeText(getActivity(), R.string.paiement_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        valider.setEnabled(false);
        NavigationActivity.hideSoftKeyboard(getActivity());

        Profile user = ((LBGApplication) getActivity().getApplication()).getCurrentUser();
        String clientToken = user != null ? user.getBraintree_token() : null;

        BraintreeClient.tokenizeCard(getActivity(), clientToken, number, month, year, cvv, new NonceListener() {
            @Override
            public void onNonce(String nonce) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                postCard(nonce, cvv);
            }

            @Override
            public void onError(String message) {
                refused(message);
            }
        });
    }

    private void postCard(String nonce, String cvv) {
        WebserviceUsers.postCC(getActivity(), nonce, cvv, new MyJsonHTTPHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (getActivity() == null || getView() == null) {
                    return;
                }
                LBGApplication application = (LBGApplication) getActivity().getApplication();
                Profile user = application.getCurrentUser();
                // The card answered is kept at once, so a booking right after finds it; the
                // profile reloaded by refreshUser then reads it back from the server (getCC).
                String masked = response.optString("maskedNumber", null);
                if (masked != null) {
                    user.cc = masked;
                }
                application.refreshUser();

                Toast.makeText(getActivity(), R.string.paiement_saved, Toast.LENGTH_SHORT).show();

                if (fromEvent) {
                    // Back to the booking screen this one was opened from.
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    valider.setEnabled(true);
                    et_number.setText("");
                    et_month.setText("");
                    et_year.setText("");
                    et_cvv.setText("");
                    showCurrentCard();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                refused(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                refused(errorResponse != null ? errorResponse.optString("message", null) : null);
            }
        });
    }

    /**
     * A refused card: the message is told and the fields stay as typed.
     */
    private void refused(String message) {
        if (getActivity() == null || getView() == null) {
            return;
        }
        valider.setEnabled(true);
        if (message == null || message.length() == 0) {
            message = getString(R.string.paiement_refused);
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * 12 to 19 digits, a month from 1 to 12, a year of 2 or 4 digits and a cvv of 3 or 4 digits.
     */
    private boolean isValid(String number, String month, String year, String cvv) {
        if (number.length() < 12 || number.length() > 19) {
            return false;
        }
        if (!month.matches("[0-9]{1,2}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
            return false;
        }
        if (!year.matches("[0-9]{2}|[0-9]{4}")) {
            return false;
        }
        return cvv.matches("[0-9]{3,4}");
    }

    public void setFromEvent(boolean fromEvent) {
        this.fromEvent = fromEvent;
    }
}
