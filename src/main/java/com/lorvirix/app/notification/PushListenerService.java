package com.lorvirix.app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.activities.NavigationActivity;

/**
 * Receives the push messages. Each one carries "type" (CHAT, ACTIVITY or CATEGORY), "data" (a
 * JSON string: "discussion" for CHAT, "activity_id" for ACTIVITY, "category_id" for CATEGORY) and
 * "message", the text to show. A chat message that comes while the app is on screen goes to the
 * open screens as the local broadcast "CHAT" (extra "data"); any other message is posted as a
 * notification whose tap opens NavigationActivity with the type as action and the same "data"
 * extra (NavigationActivity.processNotif).
 */
public class PushListenerService extends GcmListenerService {

    private static final String CHANNEL_ID = "messages";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String type = data.getString("type");
        String json = data.getString("data");

        if ("CHAT".equals(type) && LBGApplication.isActivityVisible()) {
            Intent chat = new Intent("CHAT");
            chat.putExtra("data", json);
            LocalBroadcastManager.getInstance(this).sendBroadcast(chat);
        } else {
            sendNotification(type, json, data.getString("message"));
        }
    }

    /**
     * One notification per type: a newer message of the same type replaces the one shown.
     */
    private void sendNotification(String type, String json, String message) {
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.setAction(type);
        intent.putExtra("data", json);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int id = type == null ? 0 : type.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(appName)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notificationManager.notify(id, builder.build());
    }
}
