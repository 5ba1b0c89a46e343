/*
 * Lists the current user's chat discussions and keeps the list current by reloading it on three
 * local broadcasts: "ProfileMe", "CHAT" and "NEWDISCUSSION". The receivers are registered in
 * onViewCreated and removed in onDestroyView, so they live only while the view exists. Each reload
 * goes through refresh, which falls back to the application's current user when given null and, on
 * success, replaces both the list and the adapter. An incoming chat message marks the activity as
 * having an active chat and updates the matching discussion in place.
 */
package com.lorvirix.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.adapters.DiscussionRecyclerAdapter;
import com.lorvirix.app.modeldata.Discussion;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceChat;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {

    /**
     * Null until the first successful load; chatReceiver checks this before matching.
     */
    private List<Discussion> discussions;
    private DiscussionRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout ll_empty;
    private BroadcastReceiver profileReceiver, chatReceiver, discussionReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ll_empty = (LinearLayout) view.findViewById(R.id.empty_chat);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        Profile user = ((LBGApplication) getActivity().getApplication()).getCurrentUser();
        // With no current user yet, the first load waits for a "ProfileMe" broadcast.
        if(user != null) {
            refresh(user);
        }

        profileReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast with extras carries the profile under "Me"; one without extras
                // reloads for the stored current user.
                if (intent.getExtras() != null) {
                    Profile user = intent.getExtras().getParcelable("Me");
                    refresh(user);
                } else {
                    refresh(null);
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileReceiver, new IntentFilter("ProfileMe"));

        chatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The message arrives as a JSON string; if it cannot be parsed, the stack trace is
                // printed and the message is ignored.
                String data = intent.getStringExtra("data");
                JSONObject dataJSON = null;

                try {
                    dataJSON = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dataJSON != null) {
                    // Only the nested "discussion" object is used, to find the discussion by its
                    // activity id.
                    Discussion d = Discussion.buildFromJSON(dataJSON.optJSONObject("discussion"));

                    if(getActivity() != null){
                        ((NavigationActivity) getActivity()).setChatActive(true);
                    }

                    // Before the first load there is no list to match: a reload fetches it.
                    if (discussions == null) {
                        refresh(null);
                        return;
                    }

                    for (Discussion discussion : discussions) {
                        if (discussion.getActivityId() == d.getActivityId()) {
                            if (getActivity() != null && getActivity().getApplication() != null) {
                                // The match is flagged active for the current user's id, and the
                                // whole list is redrawn.
                                discussion.setActive(((LBGApplication) getActivity().getApplication()).getCurrentUser().getId());
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // Each discussion whose activity id differs starts its own reload.
                            refresh(null);
                        }
                    }

                    // An empty loaded list cannot match anything, so the loop does nothing and
                    // this reload fetches the new discussion.
                    if(discussions.size() == 0) {
                        refresh(null);
                    }

                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatReceiver, new IntentFilter("CHAT"));

        discussionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh(null);
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(discussionReceiver, new IntentFilter("NEWDISCUSSION"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All three receivers must be removed here, because onViewCreated registers new ones each
        // time the view is rebuilt.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.unregisterReceiver(profileReceiver);
        manager.unregisterReceiver(chatReceiver);
        manager.unregisterReceiver(discussionReceiver);
    }

    public void refresh(Profile user){
        // A null argument means use the stored current user; if that is also missing, nothing is
        // requested.
        if(user == null && getActivity()!=null){
            user = ((LBGApplication)getActivity().getApplication()).getCurrentUser();
        }
        if(user != null) {
            // Copied to a final local so the response handler can give the adapter the id of the
            // user the request was made for.
            final Profile finalUser = user;
            WebserviceChat.getDiscussions(user.getId(), getActivity(), new MyJsonHTTPHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    discussions = Discussion.buildFromJSONArray(response.optJSONArray("getList"));

                    adapter = new DiscussionRecyclerAdapter(discussions, getActivity());
                    adapter.setUserID(finalUser.getId());
                    recyclerView.setAdapter(adapter);

                    // The empty view shows only when the server's "getList" array yields no
                    // discussions.
                    ll_empty.setVisibility(discussions.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only logs that the fragment started; loading happens in onViewCreated and on broadcasts.
        Log.d("Chat","Start");
    }
}
