// Stand-in for the Facebook SDK's LoginManager: a sign-in service that answers at once.
// A login succeeds with the "account's" token ("fb-" + a random UUID made on the first login, kept
// in a static field); tests may choose the token or make the next login cancel or fail.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_ERROR = 2;

    private static LoginManager instance;
    private static String accountToken;
    private static int nextResult = RESULT_SUCCESS;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn() {
        final FacebookCallback<LoginResult> target = callback;
        final int result;
        final String token;
        synchronized (LoginManager.class) {
            result = nextResult;
            nextResult = RESULT_SUCCESS;
            if (accountToken == null) {
                accountToken = "fb-" + UUID.randomUUID().toString();
            }
            token = accountToken;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == RESULT_CANCEL) {
                    if (target != null) {
                        target.onCancel();
                    }
                } else if (result == RESULT_ERROR) {
                    if (target != null) {
                        target.onError(new FacebookException("Connexion Facebook impossible"));
                    }
                } else {
                    AccessToken accessToken = new AccessToken(token);
                    AccessToken.setCurrentAccessToken(accessToken);
                    if (target != null) {
                        target.onSuccess(new LoginResult(accessToken));
                    }
                }
            }
        });
    }

    /** Tests only: RESULT_CANCEL or RESULT_ERROR makes the next login end that way. */
    public static synchronized void setNextResultForTests(int result) {
        nextResult = result;
    }

    /** Tests only: the token later logins hand out; null makes the next login draw a new one. */
    public static synchronized void setTokenForTests(String token) {
        accountToken = token;
    }

    /** Tests only: the token of the account (null before the first login). */
    public static synchronized String getTokenForTests() {
        return accountToken;
    }
}
