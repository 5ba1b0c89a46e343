/*
 * Shows each Block in a block_cell row. onCreateViewHolder inflates the cell, and onBindViewHolder
 * hands the Block at that position to ViewHolder.setData, which loads the rounded avatar with
 * Picasso, writes the name and sets the tap that opens BlockDialog. The adapter keeps the list it
 * is given and reads it on every bind and count.
 */
package com.lorvirix.app.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirix.app.R;
import com.lorvirix.app.fragments.BlockDialog;
import com.lorvirix.app.modeldata.Block;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * Lists the users the current user blocked. Tapping a cell opens BlockDialog in unblock mode for
 * that entry; the dialog then refreshes the BlockedFragment.
 */
public class BlockRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Block> blocks;
    private Context context;

    /**
     * The context loads the pictures and hosts the dialog, so it has to be the FragmentActivity
     * the list lives in.
     */
    public BlockRecyclerAdapter(List<Block> blocks, Context context) {
        this.blocks = blocks;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_cell, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only builds this ViewHolder, so the cast holds for every row.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.setData(blocks.get(position), context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, so the adapter can be attached before the blocks arrive.
        return (blocks == null) ? 0 : blocks.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View main_view;
        private ImageView photo;
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            main_view = itemView;
            photo = (ImageView) itemView.findViewById(R.id.photo);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        public void setData(final Block block, final Context context) {
            // Built on each bind: it rounds the picture's corners by 28dp rather than cutting an
            // oval.
            Transformation avatar = new RoundedTransformationBuilder().
                    cornerRadiusDp(28).oval(false).build();

            // BlockedFragment gives "" for a missing avatar, which Picasso refuses: the
            // placeholder picture is shown instead.
            if (block.getAvatar() != null && !block.getAvatar().isEmpty()) {
                Picasso.with(context).load(block.getAvatar()).
                        fit().centerCrop().transform(avatar).into(photo);
            } else {
                Picasso.with(context).load(R.drawable.shortlist_picture).
                        fit().centerCrop().transform(avatar).into(photo);
            }

            // trim drops the space left by an empty part: "Ann" with an empty last name gives "Ann
            // ", shown as "Ann".
            name.setText(String.format("%s %s", block.getFirstName(), block.getLastName()).trim());

            // Set again on every bind, replacing the earlier listener, so a recycled row always
            // acts on the block it shows now.
            main_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlockDialog blockDialog = new BlockDialog();
                    // false: the dialog unblocks this entry (DELETE of its id).
                    blockDialog.setBlock(false);
                    blockDialog.setBlockId(block.getBlockId());
                    // The context must be the hosting FragmentActivity, or the cast throws.
                    blockDialog.show(((FragmentActivity) context).getSupportFragmentManager(), BlockDialog.TAG);
                }
            });
        }
    }
}
