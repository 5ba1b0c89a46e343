package com.lorvirix.app.adapters;

import android.content.Context;

import com.lorvirix.app.modeldata.DrawerItem;

import java.util.ArrayList;

/**
 * Rows of the settings list: the drawer's rows, laid out as settings rows (DrawerItem.isSetting).
 * SettingsFragment handles the taps by position.
 */
public class SettingsListAdapter extends DrawerListAdapter {

    public SettingsListAdapter(ArrayList<DrawerItem> drawerItems, Context context) {
        super(drawerItems, context);
    }
}
