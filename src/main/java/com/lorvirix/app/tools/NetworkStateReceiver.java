package com.lorvirix.app.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvirix.app.LBGApplication;

/**
 * Registered by BaseActivity for "android.net.conn.CONNECTIVITY_CHANGE": tells the application
 * whether a network is connected now, which reloads the views once the connection is back after
 * a failed first load.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();

        ((LBGApplication) context.getApplicationContext()).internetState(connected);
    }
}
