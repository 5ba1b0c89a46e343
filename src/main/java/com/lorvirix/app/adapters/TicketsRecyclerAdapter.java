/*
 * Shows the user's tickets from a JSONArray, one card per entry, each linking to a validation
 * screen. Binding hands the row's JSONObject to the holder, which records the id, starts a
 * background task that builds a Ticket from it, and attaches a click listener. When the task
 * finishes on the main thread, showData fills the card and sets its status. A ticket with uses
 * left shows an action label and stays clickable unless its expiry date has passed; otherwise an
 * overlay covers the card and clicks are disabled.
 */
package com.lorvirix.app.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.fragments.TicketValidationFragment;
import com.lorvirix.app.modeldata.Ticket;
import com.lorvirix.app.tools.DateFormat;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private JSONArray datas;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout where;
        LinearLayout wrap_ticket;
        ImageView main_image;
        TextView title;
        TextView date;
        TextView place;
        TextView address;
        TextView number_ticket;
        TextView price_ticket;
        TextView ref_ticket;
        TextView enter_list;
        TextView button;
        TextView button_sub;
        FrameLayout view_done;
        int ticket_id;

        public ViewHolder(View itemView) {
            super(itemView);
            main_image = (ImageView) itemView.findViewById(R.id.main_image);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            place = (TextView) itemView.findViewById(R.id.place);
            address = (TextView) itemView.findViewById(R.id.address);
            number_ticket = (TextView) itemView.findViewById(R.id.number_ticket);
            ref_ticket = (TextView) itemView.findViewById(R.id.ref_ticket);
            enter_list = (TextView) itemView.findViewById(R.id.enter_list);
            price_ticket = (TextView) itemView.findViewById(R.id.price_ticket);
            button = (TextView) itemView.findViewById(R.id.button);
            button_sub = (TextView) itemView.findViewById(R.id.button_sub);
            wrap_ticket = (LinearLayout) itemView.findViewById(R.id.wrap_ticket);
            where = (FrameLayout) itemView.findViewById(R.id.where);
            view_done = (FrameLayout) itemView.findViewById(R.id.done);
        }

        /**
         * The views fill only after parsing finishes in onPostExecute. The click listener is
         * attached at once and reads ticket_id when clicked; ticket_id is set here from the entry,
         * and again at the end of showData.
         */
        public void setData(JSONObject obj, final Context context) {
            // optInt gives 0 when the entry lacks an id field, so a click before parsing finishes
            // would pass 0.
            ticket_id = obj.optInt("id");
            // Parsing runs off the main thread; until onPostExecute, the card keeps whatever the
            // recycled holder last showed.
            new AsyncGetItem().execute(obj);
            wrap_ticket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TicketValidationFragment ticketValidationFragment = new TicketValidationFragment();
                    ticketValidationFragment.setTicket_id(ticket_id);
                    ((NavigationActivity) context).addFadeInFragment(ticketValidationFragment, false);
                }
            });
        }

        public void showData(Ticket ticket) {
            Context context = main_image.getContext();
            // Picasso sizes the event photo to the ImageView's bounds and crops it to fill them.
            Picasso.with(context).load(ticket.getEvent().getPhoto()).fit().centerCrop().into(main_image);
            title.setText(ticket.getName());
            date.setText(ticket.getEvent().buildDate());
            place.setText(ticket.getEvent().getLocation().getName());
            address.setText(ticket.getEvent().buildAddress());
            number_ticket.setText(String.format("%d ticket(s)", ticket.getNumber()));
            price_ticket.setText(String.format("%d €", ticket.getPrice()));
            ref_ticket.setText(ticket.getCode());
            enter_list.setText(ticket.getWhat_in_price());
            // The overlay is made visible first; setOk below hides it again, while setDone keeps
            // it.
            view_done.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            boolean canexpire = false;
            // A ticket stays usable while fewer entries are used than were bought. With number 3
            // and used 1 the card gets the clickable label; with 3 and 3 it gets the validated
            // overlay.
            if (ticket.getNumber() != ticket.getUsed()) {
                setOk("Déchirer le billet");
                canexpire= true;
            } else {
                setDone("Validé");
            }
            // Expiry is checked only for a usable ticket, and the short-circuit skips parsing the
            // date otherwise. An expiry date earlier than now replaces the label with the expired
            // overlay.
            if (canexpire && DateFormat.StringToDateNorm(ticket.getExpired_date()).before(calendar.getTime()))
                setDone("Expiré");
            ticket_id = ticket.getId();
        }

        private class AsyncGetItem extends AsyncTask<JSONObject, Void, Ticket> {

            @Override
            protected Ticket doInBackground(JSONObject... params) {
                // Returns whatever Ticket.buildFromJSON gives; a null result is filtered out in
                // onPostExecute.
                return Ticket.buildFromJSON(params[0]);
            }

            @Override
            protected void onPostExecute(Ticket ticket) {
                // Runs on the main thread, so views can be touched here; a null ticket leaves the
                // card unfilled.
                if (ticket != null)
                    showData(ticket);
            }
        }

        /**
         * Making wrap_ticket non-clickable stops the listener set in setData from opening
         * validation for a used or expired ticket.
         */
        private void setDone(String status) {
            wrap_ticket.setClickable(false);
            view_done.setVisibility(View.VISIBLE);
            button_sub.setVisibility(View.INVISIBLE);
            button.setText(status);
        }

        private void setOk(String status) {
            // Clickability is restored explicitly because a recycled holder may have been disabled
            // by setDone for an earlier ticket.
            wrap_ticket.setClickable(true);
            view_done.setVisibility(View.GONE);
            button_sub.setVisibility(View.VISIBLE);
            button.setText(status);
        }
    }

    public TicketsRecyclerAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tickets_cell, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        try {
            // getJSONObject throws when the entry is not an object; the exception is only logged,
            // so that row is left unbound.
            viewHolder.setData(datas.getJSONObject(position), context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty.
        return (datas == null ? 0 : datas.length());
    }
}
