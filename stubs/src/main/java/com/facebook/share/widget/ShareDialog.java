// Stand-in for the Facebook SDK's ShareDialog: every share succeeds at once.
// Success goes to the registered callback; tests can read the last shared content.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static ShareLinkContent lastShared;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        deliver(content, callback);
    }

    /** Records the content and posts onSuccess to the callback (if any) on the main looper. */
    public static void deliver(ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
        synchronized (ShareDialog.class) {
            lastShared = content;
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }

    /** Tests only: the content of the last share (dialog or ShareApi), null if none. */
    public static synchronized ShareLinkContent getLastSharedForTests() {
        return lastShared;
    }
}
