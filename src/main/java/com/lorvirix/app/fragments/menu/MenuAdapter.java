/*
 * Binds each MenuData of the list to a menu_cell row. onCreateViewHolder inflates a row and wraps
 * it in ViewHolder, and onBindViewHolder passes the item at each position to ViewHolder.setData,
 * which sets the icon, the label and the tap listener.
 */
package com.lorvirix.app.fragments.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirix.app.R;

import java.util.List;

/**
 * Rows of MenuFragment. A tap on a row runs the listener of its MenuData.
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MenuData> datas;
    private Context context;

    public MenuAdapter(List<MenuData> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_cell, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Every holder comes from onCreateViewHolder, so it is always this class's ViewHolder.
        viewHolder.setData(datas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing.
        return (datas == null) ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View main_view;
        private ImageView icon;
        private TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is kept as the tap target, not only the icon or the text.
            main_view = itemView;
            icon = (ImageView) itemView.findViewById(R.id.icon);
            text = (TextView) itemView.findViewById(R.id.text);
        }

        public void setData(MenuData data) {
            icon.setImageResource(data.getDrawable());
            text.setText(data.getText());
            // Set on every bind, so a recycled row takes the new item's listener instead of
            // keeping the previous one.
            main_view.setOnClickListener(data.getOnClickListener());
        }
    }
}
