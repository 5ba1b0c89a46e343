package com.lorvirix.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirix.app.R;

/**
 * Shown by NavigationActivity when the first load fails on an unknown host. Nothing to tap: when
 * the connection comes back, LBGApplication.internetState sends "Reload" and the activity is
 * recreated without this screen.
 */
public class NoInternetFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_internet, null);
    }
}
