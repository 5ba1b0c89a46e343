/*
 * Shows the current user's blocked users in a vertical list loaded from the chat web service.
 * onViewCreated finds the list and empty views and then calls refresh, which BlockDialog also
 * calls after an unblock. Each refresh starts a fresh list and replaces the adapter once the
 * server answers.
 */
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

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.adapters.BlockRecyclerAdapter;
import com.lorvirix.app.modeldata.Block;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceChat;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedFragment extends Fragment {

    private RecyclerView recyclerView;
    private BlockRecyclerAdapter adapter;
    /**
     * Replaced by a new list at each refresh; only the response handler fills it.
     */
    private List<Block> blocks;
    private LinearLayout ll_empty;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root view.
        return inflater.inflate(R.layout.fragment_bloqued,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ll_empty = (LinearLayout) view.findViewById(R.id.empty_block);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_block);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        refresh();

    }

    public void refresh(){
        blocks = new ArrayList<>();
        // The request is keyed on the current user's id from the application object.
        WebserviceChat.getBlockList(((LBGApplication) getActivity().getApplication()).getCurrentUser().getId(), new MyJsonHTTPHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                for (int i = 0; i < response.length(); i++) {
                    JSONObject obj = response.optJSONObject(i);
                    // Entries without an LbcUser object are skipped; kept entries take the
                    // top-level id plus the name and avatar from that object.
                    if(obj.optJSONObject("LbcUser") != null){
                        blocks.add(new Block(obj.optInt("id"), obj.optJSONObject("LbcUser").optString("firstName"),obj.optJSONObject("LbcUser").optString("lastName"),obj.optJSONObject("LbcUser").optString("avatar")));
                    }
                }

                adapter = new BlockRecyclerAdapter(blocks, getActivity());
                recyclerView.setAdapter(adapter);

                // The empty view depends on the raw response size, so it shows only when the
                // server returned no entries at all.
                ll_empty.setVisibility(response.length() == 0 ? View.VISIBLE : View.INVISIBLE);

            }
        });
    }
}
