package com.lorvirix.app.fragments.connection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.ConnectionActivity;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceUsers;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Login screen after the slider: Facebook login, then the server login with the Facebook token.
 * The token is kept as "CON_AUTH" (LBGApplication.setHeaders sends it on every call) and
 * NavigationActivity replaces the connection screens. A cancelled, failed or refused login stays
 * here with a message.
 */
public class ConnectionFragmentConnect extends Fragment {

    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");

    private Button button;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_connect, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = (ImageView) view.findViewById(R.id.background);
        Picasso.with(getActivity())
                .load(R.drawable.bg_tutor_0)
                .fit()
                .centerCrop()
                .into(imageView);

        button = (Button) view.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the login ends, so one tap makes one login.
                button.setEnabled(false);
                LoginManager.getInstance().registerCallback(((ConnectionActivity) getActivity()).callbackManager, facebookCallback);
                LoginManager.getInstance().logInWithReadPermissions(ConnectionFragmentConnect.this, READ_PERMISSIONS);
            }
        });
    }

    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            connectServer(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            loginFailed(R.string.connect_cancelled);
        }

        @Override
        public void onError(FacebookException error) {
            loginFailed(R.string.connect_facebook_error);
        }
    };

    private void connectServer(final String token) {
        if (getActivity() == null)
            return;

        WebserviceUsers.usersConnection(getActivity(), token, new MyJsonHTTPHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (getActivity() == null)
                    return;

                // Kept for the next launches too: LBGApplication.onCreate reads it back.
                SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                pref.edit().putString("CON_AUTH", token).apply();

                LBGApplication application = (LBGApplication) getActivity().getApplication();
                application.setHeaders();
                // The login answers the user's profile: it is cached until NavigationActivity
                // reloads it.
                application.setUser(Profile.buildFromJSON(response));

                startActivity(new Intent(getActivity(), NavigationActivity.class));
                getActivity().finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                serverFailed(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                serverFailed(statusCode);
            }
        });
    }

    // Status 0: no answer at all (no network or server down); anything else is a refusal.
    private void serverFailed(int statusCode) {
        loginFailed(statusCode == 0 ? R.string.connect_no_server : R.string.connect_refused);
    }

    // Stays on this screen: the message, and the button can be tapped again.
    private void loginFailed(int message) {
        if (getActivity() == null)
            return;

        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        button.setEnabled(true);
    }
}
