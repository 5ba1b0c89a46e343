/*
 * Shows chat messages held in a JSONArray as bubbles in a RecyclerView. A message whose sender id
 * equals the id given to setUserID sits on the end side in a green bubble, and any other message
 * sits on the start side in a white one. Binding copies that id into the holder and starts an
 * AsyncTask that parses the JSON entry into a Chat off the UI thread. The bubble is filled in
 * onPostExecute. setUserID must be called before binding, since the id defaults to 0.
 */
package com.lorvirix.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvirix.app.R;
import com.lorvirix.app.modeldata.Chat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private JSONArray  array;
	private Context    context;
	private int        userID;

    /**
     * The array may be null; getItemCount then reports no rows.
     */
    public ChatRecyclerAdapter(JSONArray array, Context context) {
        this.array =    array;
        this.context =  context;
    }

	public void setUserID(int userID) {
		this.userID = userID;
	}

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_cell, parent, false);
		return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

		// optJSONObject yields null rather than throwing when the entry is missing or is not an
		// object.
		viewHolder.setData(userID, array.optJSONObject(position));
		// A delay of 0 makes the fade start as soon as the cell is bound.
		animate(viewHolder, 0);
    }

    @Override
    public int getItemCount() {
		return (array == null) ? 0 : array.length();
    }

    @SuppressLint("NewApi")
	public  void animate(RecyclerView.ViewHolder viewHolder, int delay) {
        final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeIn.setStartOffset(delay);
        viewHolder.itemView.setAnimation(fadeIn);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {

		private int userId;
		private TextView message;

        public ViewHolder(View itemView) {
            super(itemView);

			message = (TextView) itemView.findViewById(R.id.message);
        }

		public void setData(int userID, JSONObject object) {
			this.userId = userID;
			new AsyncGetItem().execute(object);
		}

		private void showData(Chat chat) {
			// The layout params are edited in place, not replaced; the cast holds only while the
			// bubble's parent in chat_cell is a FrameLayout.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) message.getLayoutParams();
			if (chat.getUserId() == userId) {
				lp.gravity = Gravity.END;
				message.setBackground(message.getContext().getResources().getDrawable(R.drawable.bubble_green));
			} else {
				lp.gravity = Gravity.START;
				message.setBackground(message.getContext().getResources().getDrawable(R.drawable.bubble_white));
			}

			message.setText(chat.getContents());
		}

		private class AsyncGetItem extends AsyncTask<JSONObject, Void, Chat> {
			@Override
			protected Chat doInBackground(JSONObject... params) {
				return Chat.buildFromJSON(params[0]);
			}

			@Override
			protected void onPostExecute(Chat result) {
				showData(result);
			}
		}
	}
}
