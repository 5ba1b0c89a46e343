/*
 * Lists user profiles for an event, each row showing avatar, first name, distance and a chat icon.
 * Binding passes the profile together with the adapter's event and userFrom to the holder, which
 * wires two clicks. The row opens the profile screen. The chat icon either asks the chat web
 * service for a discussion and opens it, or, for the profile matching userFrom, pops the back
 * stack. The current user is read from the application object on each bind, so the context must
 * belong to LBGApplication and be a NavigationActivity.
 */
package com.lorvirix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.fragments.ChatMessageFragment;
import com.lorvirix.app.fragments.ProfilFragment;
import com.lorvirix.app.modeldata.Discussion;
import com.lorvirix.app.modeldata.Event;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceChat;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class UsersRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Profile> datas;
    private Context context;
    private Event event;
    /**
     * Id of the profile this list was opened from; 0 until setUserFrom runs. It is copied to
     * holders at bind time, so a change reaches rows only when they are rebound.
     */
    private int userFrom;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView photo;
        ImageView chat;
        TextView name;
        TextView distance;
        View main_view;

        public ViewHolder(View itemView) {
            super(itemView);
            main_view = itemView;
            photo = (ImageView) itemView.findViewById(R.id.photo);
            name = (TextView) itemView.findViewById(R.id.name);
            distance = (TextView) itemView.findViewById(R.id.distance);
            chat = (ImageView) itemView.findViewById(R.id.chat);
        }

        public void setData(final Profile profile, final Context context, final Event event, final int userFrom) {
            name.setText(profile.getFirst_name());
            // The pattern "0" keeps no decimals and rounds half-even, so a distance of "12.7"
            // shows as "13km" and "2.5" as "2km".
            DecimalFormat df = new DecimalFormat("0");
            if (profile.distance != null) {
                // The distance must be numeric text; Double.parseDouble throws
                // NumberFormatException otherwise.
                distance.setText(String.format("%skm", df.format(Double.parseDouble(profile.distance))));
            }
            else {
                // Clearing the text keeps a recycled row from showing the previous profile's
                // distance.
                distance.setText(null);
            }
            // getCurrentUser must return a user here; its id hides the chat icon on the user's own
            // row.
            int userId = ((LBGApplication)context.getApplicationContext()).getCurrentUser().getId();

            // A 100 dp corner radius with oval turned off gives the avatar rounded corners, and
            // the border is set to black.
            Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.BLACK)
                    .cornerRadiusDp(100)
                    .oval(false)
                    .build();

            Picasso.with(context).load(profile.getAvatar()).fit().centerCrop().transform(transformation).into(photo);
            main_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfilFragment profilFragment = new ProfilFragment();
                    profilFragment.setProfile_id(profile.getId());
                    profilFragment.setEvent(event);
                    ((NavigationActivity) context).addStackedFragment(profilFragment, true);
                }
            });

            // INVISIBLE, unlike GONE, keeps the icon's layout space on the user's own row.
            chat.setVisibility((userId == profile.getId() ? View.INVISIBLE : View.VISIBLE));
            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For the profile whose id equals userFrom, no request is made, and the click
                    // pops the top of the back stack instead.
                    if (userFrom != profile.getId()) {
                        WebserviceChat.newDiscussion(((LBGApplication) context.getApplicationContext()).getCurrentUser(),
                                profile, event, context, new MyJsonHTTPHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);
                                        // A response without an openChat object does nothing.
                                        // Otherwise a Discussion is built from it, its chat screen
                                        // is stacked, and a local broadcast with action
                                        // "ProfileMe" goes to receivers registered in this
                                        // process.
                                        JSONObject object = response.optJSONObject("openChat");
                                        if (object != null) {
                                            Discussion discussion = Discussion.buildFromJSON(object);
                                            ChatMessageFragment chatMessageFragment = new ChatMessageFragment();
                                            chatMessageFragment.setDiscussion(discussion);
                                            ((NavigationActivity) context).addStackedFragment(chatMessageFragment, false);
                                            Intent intent = new Intent("ProfileMe");
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        }
                                    }
                                });
                    }
                    else
                        ((NavigationActivity)context).getSupportFragmentManager().popBackStack();
                }
            });
        }
    }

    public void setUserFrom(int userFrom) {
        this.userFrom = userFrom;
    }

    public UsersRecyclerAdapter(List<Profile> datas, Context context, Event event) {
        this.datas = datas;
        this.context = context;
        this.event = event;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_cell, parent, false);

        return new UsersRecyclerAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UsersRecyclerAdapter.ViewHolder viewHolder = (UsersRecyclerAdapter.ViewHolder) holder;
        viewHolder.setData(datas.get(position), context, event, userFrom);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (datas == null ? 0 : datas.size());
    }

}
