// Stand-in for the Facebook SDK's ShareApi: posts the content directly; it succeeds at once.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public final class ShareApi {

    private ShareApi() {
    }

    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        ShareDialog.deliver(content, callback);
    }
}
