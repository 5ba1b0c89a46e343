package com.lorvirix.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvirix.app.R;
import com.lorvirix.app.adapters.TicketsRecyclerAdapter;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceUsers;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's tickets, newest pages loaded as the list reaches its end. A tap on a usable ticket
 * opens TicketValidationFragment, which calls refresh once a ticket is torn.
 */
public class MyTicketsFragment extends Fragment {

    private RecyclerView recyclerView;
    private TicketsRecyclerAdapter adapter;
    private LinearLayout ll_empty;
    /** All tickets received so far, page after page; the adapter reads this array. */
    private JSONArray tickets;
    private int page;
    /** True while a page is asked, or once a page came back empty. */
    private boolean loading, lastPage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_tickets, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ll_empty = (LinearLayout) view.findViewById(R.id.empty_tickets);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_tickets);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The next page is asked when the last row shows.
                if (!loading && !lastPage && tickets != null
                        && layoutManager.findLastVisibleItemPosition() >= tickets.length() - 1) {
                    loadPage(page + 1);
                }
            }
        });

        refresh();
    }

    /**
     * Starts again from the first page, dropping the tickets shown.
     */
    public void refresh() {
        tickets = new JSONArray();
        adapter = new TicketsRecyclerAdapter(tickets, getActivity());
        recyclerView.setAdapter(adapter);
        lastPage = false;
        loadPage(1);
    }

    private void loadPage(final int pageToLoad) {
        loading = true;
        // The array the answer is added to; a refresh in between replaces it, and the answer is
        // then dropped.
        final JSONArray target = tickets;

        WebserviceUsers.getTickets(pageToLoad, new MyJsonHTTPHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                if (target != tickets || getView() == null) {
                    return;
                }
                loading = false;
                page = pageToLoad;

                if (response.length() == 0) {
                    lastPage = true;
                }
                for (int i = 0; i < response.length(); i++) {
                    tickets.put(response.opt(i));
                }
                adapter.notifyDataSetChanged();

                ll_empty.setVisibility(tickets.length() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                stopPaging(target);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                stopPaging(target);
            }
        });
    }

    /**
     * A failed page ends the paging, so scrolling does not ask for it again and again.
     */
    private void stopPaging(JSONArray target) {
        if (target != tickets || getView() == null) {
            return;
        }
        loading = false;
        lastPage = true;
        ll_empty.setVisibility(tickets.length() == 0 ? View.VISIBLE : View.GONE);
    }
}
