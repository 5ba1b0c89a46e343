/*
 * Lists events from a JSONArray as map cells with a photo, name, hours, place, distance in km and
 * an optional category label. Each bind copies the adapter's display flags into the holder. An
 * AsyncTask then parses the JSON entry into an Event off the UI thread, and showData fills the
 * views when it ends. The click listener, set at bind time, opens an EventFragment through
 * NavigationActivity using the raw entry's id. reset drops the data so the list empties.
 */
package com.lorvirix.app.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.fragments.EventFragment;
import com.lorvirix.app.modeldata.Event;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemSelectionListener {
        void onItemSelection(int position);
    }

    private JSONArray  array;
    private Context    context;
    /**
     * Both flags default to false and reach the holders only when onBindViewHolder copies them;
     * the setters do not trigger a rebind themselves.
     */
    private boolean    showCategory = false;
    private boolean    forProfile = false;

    public MapRecyclerAdapter(JSONArray array, Context context) {
        this.array =    array;
        this.context =  context;
    }

	public JSONArray getArray() {
		return array;
	}

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_cell, parent, false);
		return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // The flags go to the holder before setData, so they are in place when the parse finishes
        // and showData reads them.
        viewHolder.setShowCategory(showCategory);
        viewHolder.setForProfile(forProfile);

		try {
			viewHolder.setData(array.getJSONObject(position), context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    @Override
    public int getItemCount() {
		return (array == null) ? 0 : array.length();
    }

	public void reset() {
		// With the array null, getItemCount returns 0 and the rebind clears every row.
		array = null;
		notifyDataSetChanged();
	}

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    public void setForProfile(boolean forProfile) {
        this.forProfile = forProfile;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {

        private View main_view;
        private ImageView main_image;

        TextView categorie;
        TextView title;
        TextView date;
        TextView where;
        TextView distance;

        private boolean showCategory;
        private boolean forProfile;

        public ViewHolder(View itemView) {
            super(itemView);

            main_view = itemView;

            main_image = (ImageView) itemView.findViewById(R.id.main_image);

            categorie = (TextView) itemView.findViewById(R.id.categorie);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            where = (TextView) itemView.findViewById(R.id.where);
            distance = (TextView) itemView.findViewById(R.id.distance);
        }

        public void setData(final JSONObject obj, final Context context) {
            // The parse runs asynchronously, so the listener below is in place before the views
            // are filled.
            new AsyncGetItem().execute(obj);

            main_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventFragment eventFragment = new EventFragment();
					// The id of the entry bound here, known before the background parse ends.
					eventFragment.setEvent_id(obj.optInt("id"));
					((NavigationActivity)context).addStackedFragment(eventFragment, true);
				}
			});
        }

        private void showData(Event event) {
            Context context = main_view.getContext();

            Picasso.with(context).load(event.getPhoto()).fit().
					centerCrop().into(main_image);

            title.setText(event.getName());
            date.setText(event.buildHours());
            where.setText(event.getLocation().getName());
            // For example, a buildDistance result of 2.4 shows as 2.4 Km.
            distance.setText(String.format("%s Km", event.buildDistance()));

            // The category name comes from the activity's category list. A null name hides the
            // label, and INVISIBLE keeps its space.
            if (showCategory) {
                categorie.setVisibility(View.VISIBLE);
				String name = event.buildCategory(((NavigationActivity)context).getCategories());
				if (name != null)
					categorie.setText(name);
				else
					categorie.setVisibility(View.INVISIBLE);
            } else {
                categorie.setVisibility(View.INVISIBLE);
            }

            // Written last, once the cell shows this event.
            main_view.setTag(event.getId());
        }

        public void setShowCategory(boolean showCategory) {
            this.showCategory = showCategory;
        }

        public void setForProfile(boolean forProfile) {
            this.forProfile = forProfile;
        }

        /**
         * doInBackground builds the Event off the UI thread; onPostExecute runs on the UI thread,
         * where showData may touch the views.
         */
        private class AsyncGetItem extends AsyncTask<JSONObject, Void, Event> {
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
