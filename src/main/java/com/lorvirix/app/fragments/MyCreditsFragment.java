/*
 * Shows the current user's rewards and own code from the cached profile, then sends a typed code
 * through WebserviceUsers.postCode. The button stays disabled from the send until an answer comes.
 * A success re-enables it, rewrites the cached rewards and the amount shown, and clears the field.
 * Both failure forms go through refused, which re-enables it and shows a Toast. A callback that
 * comes after the view is gone changes nothing.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceUsers;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * The user's credit (rewards, in euros) and own code. A code typed in is sent to the server; when
 * it is accepted the cached profile's rewards follow the answer and "Reward" is broadcast so the
 * drawer shows the new amount.
 */
public class MyCreditsFragment extends Fragment {

    private TextView tv_credit;
    private EditText et_code;
    /**
     * Disabled while a code is with the server, so a second tap cannot send it twice.
     */
    private Button valider;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_credits, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Touching outside the field closes the keyboard.
        ((NavigationActivity) getActivity()).setupUI(view);

        tv_credit = (TextView) view.findViewById(R.id.credits_amount);
        TextView tv_my_code = (TextView) view.findViewById(R.id.credits_my_code);
        et_code = (EditText) view.findViewById(R.id.credits_code);
        valider = (Button) view.findViewById(R.id.credits_valider);

        // Without a cached user, the amount and own code keep what the layout shows, and the
        // button still sends codes.
        Profile user = ((LBGApplication) getActivity().getApplication()).getCurrentUser();
        if (user != null) {
            showCredit(user.getRewards());
            tv_my_code.setText(user.getCode());
        }

        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    /**
     * Whole euros with the sign after them: 15 gives "15 €".
     */
    private void showCredit(int rewards) {
        tv_credit.setText(String.format("%d €", rewards));
    }

    private void sendCode() {
        String code = et_code.getText().toString().trim();
        // A blank or whitespace-only code sends nothing and leaves the button enabled.
        if (code.length() == 0) {
            return;
        }
        valider.setEnabled(false);
        NavigationActivity.hideSoftKeyboard(getActivity());

        WebserviceUsers.postCode(code, new MyJsonHTTPHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (getActivity() == null || getView() == null) {
                    return;
                }
                valider.setEnabled(true);

                Profile user = ((LBGApplication) getActivity().getApplication()).getCurrentUser();
                // The answer holds the user's new total ("rewards").
                user.setRewards(response.optInt("rewards"));
                // Read back from the profile, so the amount shown is the cached one. An answer
                // without a numeric "rewards" sets it to 0 through optInt.
                showCredit(user.getRewards());
                et_code.setText("");

                // The profile already holds the new total when "Reward" goes out.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("Reward"));
                Toast.makeText(getActivity(), R.string.credits_code_ok, Toast.LENGTH_SHORT).show();
            }

            // A failed answer, whether text or JSON, ends the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                refused();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                refused();
            }
        });
    }

    private void refused() {
        // Once the view is gone, the button and the Toast are left alone.
        if (getActivity() == null || getView() == null) {
            return;
        }
        valider.setEnabled(true);
        Toast.makeText(getActivity(), R.string.credits_code_refused, Toast.LENGTH_SHORT).show();
    }
}
