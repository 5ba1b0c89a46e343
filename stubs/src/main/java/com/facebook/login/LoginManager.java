// Stand-in for the Facebook SDK's LoginManager: a sign-in service that answers at once.
// A login succeeds with the "account's" token ("fb-" + a random UUID made on the first login, kept
// in a static field); tests may choose the token or make the next login cancel.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    public static final int RESULT_CANCEL = 1;

    private static LoginManager instance;
    private static String accountToken;
    private static boolean cancelNext;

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

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final boolean cancel;
        final String token;
        synchronized (LoginManager.class) {
            cancel = cancelNext;
            cancelNext = false;
            if (accountToken == null) {
                accountToken = "fb-" + UUID.randomUUID().toString();
            }
            token = accountToken;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    target.onCancel();
                } else {
                    AccessToken accessToken = new AccessToken(token);
                    AccessToken.setCurrentAccessToken(accessToken);
                    target.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Tests only: RESULT_CANCEL makes the next login end cancelled. */
    public static synchronized void setNextResultForTests(int result) {
        cancelNext = result == RESULT_CANCEL;
    }

    /** Tests only: the token later logins hand out; null makes the next login draw a new one. */
    public static synchronized void setTokenForTests(String token) {
        accountToken = token;
    }
}
