package com.lorvirix.app.fragments.menu;

import android.view.View;

/**
 * One row of MenuFragment: an icon, a label and what a tap on the row does.
 */
public class MenuData {

    private int drawable;
    private String text;
    private View.OnClickListener onClickListener;

    public MenuData(int drawable, String text, View.OnClickListener onClickListener) {
        this.drawable = drawable;
        this.text = text;
        this.onClickListener = onClickListener;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
