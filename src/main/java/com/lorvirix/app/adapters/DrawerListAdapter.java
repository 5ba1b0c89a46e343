/*
 * Binds DrawerItem rows to a ListView through a view holder kept in each row's tag. When no row is
 * recycled, getView inflates one and picks the settings or drawer layout from the item at that
 * position. It then calls setData, which rewrites every field of the holder, so a reused row shows
 * nothing from the item it held before.
 */
package com.lorvirix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirix.app.R;
import com.lorvirix.app.modeldata.DrawerItem;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer (and, through SettingsListAdapter, of the settings list): icon,
 * title, subtitle and, when set, the figure (tickets, credit, city) in the item's colour.
 * NavigationActivity changes the figures and calls notifyDataSetChanged.
 */
public class DrawerListAdapter extends BaseAdapter {

    /**
     * The caller's list is kept, not copied, so the rows read its current contents on each bind.
     */
    private ArrayList<DrawerItem> drawerItems;
    private Context context;

    public DrawerListAdapter(ArrayList<DrawerItem> drawerItems, Context context) {
        this.drawerItems = drawerItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getItem or getView for a position.
        return (drawerItems == null) ? 0 : drawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return drawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it follows the position rather than the item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // The layout is chosen from the item only when a row is inflated; a recycled row keeps the
        // layout it was first inflated with.
        if (convertView == null) {
            DrawerItem item = drawerItems.get(position);
            convertView = LayoutInflater.from(context).inflate(item.isSetting() ? R.layout.settings_cell : R.layout.drawer_cell, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This runs on every call, new row or recycled, because a recycled row still shows its
        // previous item.
        viewHolder.setData(drawerItems.get(position));

        return convertView;
    }

    private static class ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView subtitle;
        private TextView data_number;

        ViewHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            data_number = (TextView) itemView.findViewById(R.id.data_number);
        }

        void setData(DrawerItem item) {
            // drawable 0 means no icon; INVISIBLE keeps the titles aligned.
            if (item.getDrawable() != 0) {
                icon.setImageResource(item.getDrawable());
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }

            title.setText(item.getTitle());

            // A missing subtitle is GONE and frees its space, while a missing figure below stays
            // INVISIBLE and keeps its place in the row.
            if (item.getSubtitle() != null) {
                subtitle.setText(item.getSubtitle());
                subtitle.setVisibility(View.VISIBLE);
            } else {
                subtitle.setVisibility(View.GONE);
            }

            if (item.getData_number() != null) {
                data_number.setText(item.getData_number());
                // getColor is passed to setTextColor(int), so it must be a colour value, not a
                // resource id.
                data_number.setTextColor(item.getColor());
                data_number.setVisibility(View.VISIBLE);
            } else {
                data_number.setVisibility(View.INVISIBLE);
            }
        }
    }
}
