/*
 * Shows events from a JSONArray as picks cards. Each card has a photo, up to five participant
 * avatars, a price or pass badge, the name, hours, place, distance, participant count and an
 * optional category. Each bind copies the display flags into the holder, starts an AsyncTask that
 * parses the entry into an Event, and sizes the card. In short-list mode the card's height equals
 * the screen width; otherwise it is two thirds of the width and the profiles row is taken out of
 * the layout. Taps open an EventFragment by the entry's id, and clicks closer together than 600 ms
 * are ignored. reset empties the list.
 */
package com.lorvirix.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.fragments.EventFragment;
import com.lorvirix.app.modeldata.Event;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private JSONArray  array;
    private Context    context;
    private boolean    showCategory = false;
    private boolean    forProfile = false;
    /**
     * Defaults to false, so unless setIsShortList(true) is called, every bind shortens the card
     * and removes its profiles row.
     */
    private boolean    isShortList = false;

    public SelectionRecyclerAdapter(JSONArray array, Context context) {
        this.array =    array;
        this.context =  context;
    }

	public JSONArray getArray() {
		return array;
	}

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.yours_picks_cell, parent, false);
		return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.setShowCategory(showCategory);
        viewHolder.setForProfile(forProfile);

        try {
			// Parsing and the view update happen later on the AsyncTask, while the sizing below
			// runs at once.
			viewHolder.setData(array.getJSONObject(position), context);

			// The cast requires the application object to be an LBGApplication.
			int width =	((LBGApplication)context.getApplicationContext()).screenWidth();

			// Full list: shorter cells without the profiles row
			if (!isShortList) {
				// The cast truncates: a 1080 px screen gives 720, and a 1000 px screen gives 666.
				width = (int)(width / 1.5);

				LinearLayout profiles = (LinearLayout) holder.itemView.findViewById(R.id.profiles);
				// If the row was removed on an earlier bind of this recycled view, findViewById
				// returns null and the removal is skipped.
				if (profiles != null) {
					ViewGroup parentViewGroup = (ViewGroup) profiles.getParent();
					if (parentViewGroup != null) {
						parentViewGroup.removeView(profiles);
					}
				}
			}

			// Width fills the parent and height is the computed value, so card height follows
			// screen width.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					width);
			holder.itemView.setLayoutParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    @Override
    public int getItemCount() {
		return (array == null) ? 0 : array.length();
    }

	public void reset() {
		// A null array makes getItemCount return 0, and the rebind clears every card.
		array = null;
		notifyDataSetChanged();
	}

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    public void setForProfile(boolean forProfile) {
        this.forProfile = forProfile;
    }

    public void setIsShortList(boolean isShortList) {
        this.isShortList = isShortList;
    }

    /**
     * No start offset is set, so the fade begins as soon as the animation is attached.
     */
    @SuppressLint("NewApi")
	public void animate(RecyclerView.ViewHolder viewHolder) {
        final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        viewHolder.itemView.setAnimation(fadeIn);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {

        private View main_view;
        private LinearLayout contents_view;
		private LinearLayout profiles;
        private ImageView main_image;
        private ImageView mini_profile_1;
        private ImageView mini_profile_2;
        private ImageView mini_profile_3;
        private ImageView mini_profile_4;
        private ImageView mini_profile_5;

        private TextView free_pass;
        private TextView categorie;
        private TextView title;
        private TextView date;
        private TextView where;
        private TextView distance;
        private TextView numbers;

        private boolean showCategory;
        private boolean forProfile;
        private boolean isShortList = false;
        /**
         * Kept per holder, so each card debounces on its own and the value carries over when the
         * card is bound to another event; it starts at 0.
         */
        private long mLastClickTime;

        public ViewHolder(View itemView) {
            super(itemView);

            main_view = itemView;

            main_image = (ImageView) itemView.findViewById(R.id.main_image);
            mini_profile_1 = (ImageView) itemView.findViewById(R.id.mini_profile_1);
            mini_profile_2 = (ImageView) itemView.findViewById(R.id.mini_profile_2);
            mini_profile_3 = (ImageView) itemView.findViewById(R.id.mini_profile_3);
            mini_profile_4 = (ImageView) itemView.findViewById(R.id.mini_profile_4);
            mini_profile_5 = (ImageView) itemView.findViewById(R.id.mini_profile_5);
            contents_view = (LinearLayout) itemView.findViewById(R.id.contents_view);
			profiles = (LinearLayout) itemView.findViewById(R.id.profiles);

            free_pass = (TextView) itemView.findViewById(R.id.free_pass);
            categorie = (TextView) itemView.findViewById(R.id.categorie);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            where = (TextView) itemView.findViewById(R.id.where);
            distance = (TextView) itemView.findViewById(R.id.distance);
            numbers = (TextView) itemView.findViewById(R.id.numbers);
        }

        /**
         * The listener is replaced at each bind and captures this bind's JSON entry, so a click
         * opens the event the card was last bound to.
         */
        public void setData(final JSONObject obj, final Context context) {
            new AsyncGetItem().execute(obj);

            main_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignore repeated clicks within 600 ms
					if (SystemClock.elapsedRealtime() - mLastClickTime < 600) return;
					// The time is stored only for accepted clicks. Taps at 0, 400 and 700 ms open
					// at 0, are ignored at 400, and open again at 700, since 700 - 0 is not below
					// 600.
					mLastClickTime = SystemClock.elapsedRealtime();

					EventFragment eventFragment = new EventFragment();
					eventFragment.setEvent_id(obj.optInt("id"));
					((NavigationActivity)context).addStackedFragment(eventFragment, true);
				}
			});
        }

        private void showData(Event event) {
            // A 30 dp corner radius with oval turned off rounds the avatar squares without making
            // them circles.
            Transformation transform = new RoundedTransformationBuilder().
                    cornerRadiusDp(30).oval(false).build();

            Context context = main_view.getContext();

			Picasso.with(context).load(event.getPhoto()).fit().
					centerCrop().into(main_image);

            if (!forProfile) {
                // With an empty participant list, the five avatar slots are cleared.
                if (event.getProfiles() != null) {
                    // Each slot loads the matching avatar only when the list is long enough. With
                    // 2 participants, slots 1 and 2 load and slots 3 to 5 are cleared, so a
                    // recycled card shows no earlier faces. A null list leaves all five slots as
                    // they were.
                    if (event.getProfiles().size() > 0)
                        Picasso.with(context).load(event.getProfiles().get(0).getAvatar()).
                                fit().centerCrop().transform(transform).into(mini_profile_1);
					else mini_profile_1.setImageDrawable(null);
                    if (event.getProfiles().size() > 1)
                        Picasso.with(context).load(event.getProfiles().get(1).getAvatar()).
                                fit().centerCrop().transform(transform).into(mini_profile_2);
					else mini_profile_2.setImageDrawable(null);
                    if (event.getProfiles().size() > 2)
                        Picasso.with(context).load(event.getProfiles().get(2).getAvatar()).
                                fit().centerCrop().transform(transform).into(mini_profile_3);
					else mini_profile_3.setImageDrawable(null);
                    if (event.getProfiles().size() > 3)
                        Picasso.with(context).load(event.getProfiles().get(3).getAvatar()).
                                fit().centerCrop().transform(transform).into(mini_profile_4);
					else mini_profile_4.setImageDrawable(null);
                    if (event.getProfiles().size() > 4)
                        Picasso.with(context).load(event.getProfiles().get(4).getAvatar()).
                                fit().centerCrop().transform(transform).into(mini_profile_5);
					else mini_profile_5.setImageDrawable(null);
                }
            } else {
				// GONE hides the whole avatar row and frees its space when the card belongs to a
				// profile.
				profiles.setVisibility(View.GONE);
            }

            // FREE shows the pass text, IMIN hides the badge while keeping its space, BOOK shows
            // the price, and CONT shows Contest. Any other value leaves the badge as the previous
            // bind set it.
            if (event.getUserVsActivity() == Event.FREE) {
				free_pass.setVisibility(View.VISIBLE);
                free_pass.setText(R.string.free_pass);
			} else if (event.getUserVsActivity() == Event.IMIN) {
                free_pass.setVisibility(View.INVISIBLE);
			}
            if (event.getUserVsActivity() == Event.BOOK) {
                free_pass.setVisibility(View.VISIBLE);
                // For example, a price of 15 reads as 15 € on the badge.
                free_pass.setText(String.format("%s €", event.getPrice()));
            }
            if (event.getUserVsActivity() == Event.CONT) {
                free_pass.setVisibility(View.VISIBLE);
                free_pass.setText(String.format("%s", "Contest"));
            }

            title.setText(event.getName());
            date.setText(event.buildHours());
            where.setText(event.getLocation().getName());
            // Written as the distance followed by Km, for example 3.2 Km.
            distance.setText(String.format("%s Km", event.buildDistance()));

            // Written only when there are participants, else cleared. The figure comes from
            // getProfiles_number, not from the list size.
            if (event.getProfiles() != null && event.getProfiles().size() != 0)
                numbers.setText(String.format("%s pers.", event.getProfiles_number()));
            else
                numbers.setText("");

            if (showCategory) {
                categorie.setVisibility(View.VISIBLE);
				// A null category name hides the label, which keeps its space because it is made
				// INVISIBLE.
				String name = event.buildCategory(((NavigationActivity)context).getCategories());
				if (name != null)
					categorie.setText(name);
				else
					categorie.setVisibility(View.INVISIBLE);
            } else {
                categorie.setVisibility(View.INVISIBLE);
            }

            // Written last, once the card shows this event.
            main_view.setTag(event.getId());
        }

        public void setShowCategory(boolean showCategory) {
            this.showCategory = showCategory;
        }

        public void setForProfile(boolean forProfile) {
            this.forProfile = forProfile;
        }

        private class AsyncGetItem extends AsyncTask<JSONObject, Void, Event> {
            /**
             * doInBackground parses off the UI thread; onPostExecute hands the Event to showData
             * on the UI thread.
             */
            @Override
            protected Event doInBackground(JSONObject... params) {
                return Event.buildFromJSON(params[0]);
            }

            @Override
            protected void onPostExecute(Event result) {
                showData(result);
            }
        }
	}
}
