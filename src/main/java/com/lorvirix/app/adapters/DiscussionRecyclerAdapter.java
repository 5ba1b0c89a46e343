/*
 * Lists the user's discussions. Each cell shows the other participant's rounded avatar and name,
 * the activity name, and a marker when the discussion is active for the user. Tapping a cell opens
 * a ChatMessageFragment for it through NavigationActivity and marks the discussion inactive for
 * the user. It then rebinds the list and, once no discussion is active, switches the activity's
 * chat indicator off. The user id from setUserID drives every per-user lookup and should be set
 * before binding.
 */
package com.lorvirix.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.fragments.ChatMessageFragment;
import com.lorvirix.app.modeldata.Discussion;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class DiscussionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private List<Discussion> discussions;
	private int userID;

    public DiscussionRecyclerAdapter(List<Discussion> discussions, Context context) {
		this.discussions = discussions;
        this.context =  context;
    }

	// ***** Methods ************************************************************************** /

	public void setUserID(int userID) {
		this.userID = userID;
	}

	// True when no discussion is still active for the current user
	private boolean checkMainChatIconeActif() {
		// Counts the inactive discussions and compares that count with the size. With 3
		// discussions of which 1 is active, the count is 2 and the result is false; an empty list
		// gives 0 == 0, so true.
		int count = 0;
		for (Discussion discussion : discussions) {
			if (!discussion.getActive(userID)) count ++;
		}
		return (count == discussions.size());
	}

	// ***** Adapter View Holder ************************************************************** /

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discussion_cell, parent, false);
		return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The adapter passes itself in so the click handler can refresh the list and run the
        // active check.
        viewHolder.showData(userID, discussions.get(position), this);
    }

    @Override
    public int getItemCount() {
		return (discussions == null) ? 0 : discussions.size();
    }

    @SuppressLint("NewApi")
	public void animate(RecyclerView.ViewHolder viewHolder, int delay) {
        final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeIn.setStartOffset(delay);
        viewHolder.itemView.setAnimation(fadeIn);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
		private View main_view;
		private TextView text;
		private TextView subtext;
        private ImageView profile;
		private ImageView active;
		private int userId;

        public ViewHolder(View itemView) {
            super(itemView);
            main_view = itemView;
			text = (TextView) itemView.findViewById(R.id.text);
			subtext = (TextView) itemView.findViewById(R.id.subtext);
			profile = (ImageView) itemView.findViewById(R.id.profile);
			active = (ImageView) itemView.findViewById(R.id.active);
        }

        private void showData(final int user, final Discussion discussion, final DiscussionRecyclerAdapter discussionRecyclerAdapter) {
			// A 28 dp corner radius with oval turned off gives rounded-corner squares rather than
			// circles.
			Transformation avatar = new RoundedTransformationBuilder().
					cornerRadiusDp(28).oval(false).build();
			Picasso.with(profile.getContext()).load(discussion.getOtherAvatar(user)).
					fit().centerCrop().transform(avatar).into(profile);

			text.setText(discussion.getOtherName(user));
			subtext.setText(discussion.getActivityName());

			// INVISIBLE keeps the marker's space, so the cell layout stays the same size for
			// active and inactive rows.
			if (discussion.getActive(user)) active.setVisibility(View.VISIBLE);
			else active.setVisibility(View.INVISIBLE);

			main_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					ChatMessageFragment chatMessageFragment = new ChatMessageFragment();
					chatMessageFragment.setDiscussion(discussion);
					// The discussion is marked inactive before the rebind and before the check.
					// The refreshed cell therefore hides its marker, and this discussion already
					// counts as inactive.
					discussion.setInactive(user);
					discussionRecyclerAdapter.notifyDataSetChanged();
					// This cast and the one below require the cell's context to be a
					// NavigationActivity.
					if (discussionRecyclerAdapter.checkMainChatIconeActif())
						((NavigationActivity)main_view.getContext()).setChatActive(false);
					((NavigationActivity)main_view.getContext()).addSlideInFragment(chatMessageFragment, true);
                }
            });
        }
    }
}
