/*
 * Keeps process-wide state for the app: the connected user's Profile, internet and reload flags,
 * and static flags for whether an activity or the chat is on screen. onCreate starts the Facebook
 * SDK, sets the REST client's auth header from stored preferences, and registers a local
 * "GCMtoken" receiver that registers the device and identifies the user in Mixpanel. It also
 * installs a crash handler that can schedule a relaunch of ConnectionActivity. refreshUser loads
 * the profile and hands it to setUser, which broadcasts it and fetches the masked card number. The
 * token receiver does nothing until setUser has stored a user.
 */
package com.lorvirix.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lorvirix.app.activities.ConnectionActivity;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.notification.RegistrationIntentService;
import com.lorvirix.app.webservices.LBCRestClient;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceUsers;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBGApplication extends Application {
    /**
     * Captured before Crashlytics is initialized, so it holds the handler that was the default at
     * that moment; crashes are forwarded to it before exit.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * Starts true and is changed only through internetState(boolean).
     */
    private boolean internetState = true;
    /**
     * While true, internetState changes don't broadcast a reload; internetState sets it back to
     * true after one reload.
     */
    private boolean firstLoad = true;
    private Profile user;
    /**
     * Stays true until setUser runs, so a crash before a user is loaded doesn't schedule a
     * relaunch.
     */
    private boolean isLaunching = true;
    /**
     * Static, so every activity reads the same values through the static accessors below.
     */
    private static boolean activityVisible;
    private static boolean chatVisible;

    //handler for uncaught exceptions: schedules a restart of the connection screen
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            // Only crashes after a user has been set schedule a restart.
            if (!isLaunching) {

                // A thread without a looper can't show a toast: it would throw here, before the restart.
                if (Looper.myLooper() != null)
                    Toast.makeText(LBGApplication.this, "Une erreur est survenue", Toast.LENGTH_LONG).show();

                // Set before scheduling so a further crash reaching this handler won't schedule a
                // second restart.
                isLaunching = true;
                Intent intent = new Intent(LBGApplication.this, ConnectionActivity.class);

                // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                PendingIntent myActivity = PendingIntent.getActivity(LBGApplication.this, 192837,
                        intent, PendingIntent.FLAG_ONE_SHOT);

                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // ELAPSED_REALTIME counts from boot and doesn't wake the device; the alarm fires
                // 15000 ms later, after System.exit below has ended the process, so
                // ConnectionActivity starts in a fresh process.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 15000L, myActivity);
            }

            // The saved handler is passed the crash before the process exits.
            if (defaultUEH != null)
                defaultUEH.uncaughtException(thread, ex);
            // Ends the process with status 2 even if the forwarded handler returns.
            System.exit(2);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK is initialized before activateApp logs the activation event.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Applied here so requests made from the start carry the stored token.
        setHeaders();

        String mixpanelToken = "YOUR_MIXPANEL_TOKEN";
        final MixpanelAPI mMixpanel = MixpanelAPI.getInstance(this, mixpanelToken);
        // Registered through LocalBroadcastManager, so only broadcasts from inside this process
        // reach it; it stays registered for the life of the process.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Expects the broadcast to carry a "token" string extra.
                String token = intent.getExtras().getString("token");
                // A token that arrives while no user is set is dropped, not kept for later.
                if(user != null) {
                    WebserviceUsers.postDevice(LBGApplication.this, token, user.getId(),new MyJsonHTTPHandler());
                    MixpanelAPI.People people = mMixpanel.getPeople();
                    people.identify(String.valueOf(user.getId()));
                    JSONObject _data = new JSONObject();
                    try {
                        // If the put fails, the error is only printed and the empty object is
                        // still sent to people.set.
                        _data.put("$first_name", user.getFirst_name());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    people.set(_data);
                    people.initPushHandling(token);
                }
            }
        }, new IntentFilter("GCMtoken"));

        // Order matters: the current default is saved, Crashlytics is initialized, and then this
        // class's handler replaces whatever handler is the default at that point.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Fabric.with(this, new Crashlytics());
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
    }

    //attach the token header to restclient
    public void setHeaders(){
        // The preferences file is named after the package; the token defaults to an empty string
        // when nothing is stored.
        SharedPreferences     pref = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String tokenFacebook = pref.getString("CON_AUTH","");
        LBCRestClient.setHeader(tokenFacebook);
    }

    /**
     * For each signing certificate of the named package, logs the Base64 of its SHA digest; a
     * missing package or algorithm is only logged.
     */
    private void showKeyHashes () {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "lorvirix.lorvirix",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("NameNotFoundException:", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.d("NoSuchAlgorithmExcep:", e.toString());
        }
    }

    //set the instance of connected user
    public void setUser(Profile user) {
        this.user = user;
        // Clearing isLaunching here enables the crash handler's scheduled restart from now on.
        isLaunching = false;
        Intent me = new Intent("ProfileMe");
        me.putExtra("Me", user);
        LocalBroadcastManager.getInstance(this).sendBroadcast(me);

        // The request is asynchronous: the callback writes cc on whatever profile getCurrentUser
        // returns when the response arrives.
        WebserviceUsers.getCC(new MyJsonHTTPHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Only the first card's "maskedNumber" is kept; an empty array sets cc to null.
                if(response.length() > 0){
                    getCurrentUser().cc = response.optJSONObject(0).optString("maskedNumber");
                }else{
                    getCurrentUser().cc = null;
                }

            }
        });
    }

    /**
     * reload the connected user's profile from the server, then start the push registration service
     */
    public void refreshUser(){
        WebserviceUsers.myProfile(new MyJsonHTTPHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The parsed profile goes through setUser, which triggers the "ProfileMe"
                // broadcast and the card fetch before the service starts.
                Profile user = Profile.buildFromJSON(response);
                setUser(user);

                Intent intent = new Intent(getApplicationContext(), RegistrationIntentService.class);
                startService(intent);
            }

        });
    }

    //set the connection state of app
    public boolean isInternetState() {
        return internetState;
    }
    /**
     * Example: after setFirstLoad(false), internetState(false) broadcasts "Reload" and sets
     * firstLoad to true, so a following internetState(true) broadcasts nothing until
     * setFirstLoad(false) is called again.
     */
    public void internetState(boolean internetState) {
        this.internetState = internetState;
        if(!firstLoad){
            reload();
            firstLoad=true;
        }
    }

    //General reload for all views
    private void reload(){
        // Sent as a local broadcast; each receiver registered for "Reload" decides what to
        // refresh.
        Intent reload = new Intent("Reload");
        LocalBroadcastManager.getInstance(this).sendBroadcast(reload);
    }

    //get ths instance of user from other activities
    public Profile getCurrentUser(){
        return user;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static boolean isChatVisible() {
        return chatVisible;
    }

    //to know what activity is in the background of app
    public static void setChatVisible(boolean chatVisible) {
        LBGApplication.chatVisible = chatVisible;
    }
    public static void activityResumed() {
        activityVisible = true;
    }
    public static void activityPaused() {
        activityVisible = false;
    }


    //when false, the next internet state change triggers a general reload
    public void setFirstLoad(boolean isFirstLoad) {
        this.firstLoad=isFirstLoad;
    }
    public boolean isFirstLoad() {
        return firstLoad;
    }


    //screenWidth from this application
    public int screenWidth(){
        // Width in pixels of the default display, read through the application context.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }




}
