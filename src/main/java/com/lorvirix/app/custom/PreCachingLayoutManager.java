package com.lorvirix.app.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * LinearLayoutManager that lays out one screen of extra space ahead of the visible rows, so the
 * next cells are already bound (and their images loading) before they scroll into view.
 */
public class PreCachingLayoutManager extends LinearLayoutManager {

    private Context context;

    public PreCachingLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // One screen length along the scrolling direction.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return getOrientation() == VERTICAL ? displayMetrics.heightPixels : displayMetrics.widthPixels;
    }
}
