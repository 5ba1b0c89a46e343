package com.lorvirix.app.modeldata;

import android.graphics.Bitmap;

/**
 * One image of the profile pager: the url it is loaded from, or a bitmap already in memory (null
 * when the image comes from its url).
 */
public class ImageData {

    private String url;
    private Bitmap bitmap;

    public ImageData(String url, Bitmap bitmap) {
        this.url = url;
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
