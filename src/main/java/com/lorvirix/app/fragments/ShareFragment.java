package com.lorvirix.app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.adapters.ShareRecyclerAdapter;
import com.lorvirix.app.modeldata.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * One button per share channel. From the drawer it shares the app's store page; from an event
 * (type 2) it shares the event page, whose url ends in "?code=" and gets the user's code appended.
 * setUrl, setInfos and setType must be called before the fragment is shown.
 */
public class ShareFragment extends Fragment {

    /** The type an event gives. */
    static final int TYPE_EVENT = 2;
    private String url;
    private String infos;
    private int type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String shareUrl = url;
        String shareInfos = infos;
        if (type == TYPE_EVENT) {
            Profile user = ((LBGApplication) getActivity().getApplication()).getCurrentUser();
            // The event link is made to end in "?code=": the user's code fills it.
            if (shareUrl != null && shareUrl.endsWith("?code=") && user != null && user.getCode() != null) {
                shareUrl = shareUrl + user.getCode();
            }
        } else {
            // Nothing set: the app itself is shared.
            if (shareUrl == null) {
                shareUrl = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
            }
            if (shareInfos == null) {
                shareInfos = getString(R.string.share_app_infos);
            }
        }

        TextView tv_infos = (TextView) view.findViewById(R.id.share_infos);
        tv_infos.setText(shareInfos);

        // The tags are the string ids ShareRecyclerAdapter switches on; a color of 0 draws the
        // white bordered button.
        List<ShareRecyclerAdapter.ShareItem> items = new ArrayList<>();
        items.add(new ShareRecyclerAdapter.ShareItem(R.drawable.vector_drawable_like_facebook, getString(R.string.facebook), Color.rgb(59, 89, 152), R.string.facebook));
        items.add(new ShareRecyclerAdapter.ShareItem(0, getString(R.string.messenger), Color.rgb(0, 132, 255), R.string.messenger));
        items.add(new ShareRecyclerAdapter.ShareItem(0, getString(R.string.whatsapp), Color.rgb(37, 211, 102), R.string.whatsapp));
        items.add(new ShareRecyclerAdapter.ShareItem(0, getString(R.string.twitter), Color.rgb(29, 161, 242), R.string.twitter));
        items.add(new ShareRecyclerAdapter.ShareItem(0, getString(R.string.email), 0, R.string.email));
        items.add(new ShareRecyclerAdapter.ShareItem(0, getString(R.string.sms), 0, R.string.sms));
        items.add(new ShareRecyclerAdapter.ShareItem(R.drawable.vector_drawable_sharegrey, getString(R.string.copy_link), 0, R.string.copy_link));

        ShareRecyclerAdapter adapter = new ShareRecyclerAdapter(items, getActivity());
        // Set before the list binds, since each row copies them when bound.
        adapter.setUrl(shareUrl);
        adapter.setInfos(shareInfos);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_share);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInfos(String infos) {
        this.infos = infos;
    }

    public void setType(int type) {
        this.type = type;
    }
}
