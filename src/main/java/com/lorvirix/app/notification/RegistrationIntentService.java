package com.lorvirix.app.notification;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this device's push token from the push service, off the main thread, and hands it to the
 * application as the local broadcast "GCMtoken" (extra "token"), which posts it to the server for
 * the current user. When no token can be had, nothing is sent.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Intent tokenIntent = new Intent("GCMtoken");
            tokenIntent.putExtra("token", token);
            LocalBroadcastManager.getInstance(this).sendBroadcast(tokenIntent);
        } catch (IOException e) {
            Log.d(TAG, "Failed to get the push token", e);
        }
    }
}
