package com.lorvirix.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirix.app.R;

/**
 * Settings entry "add a plan": tells the user how to propose a plan to the team, by phone on the
 * app's number. No server call exists for it.
 */
public class AddPlanFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_plan, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView phone = (TextView) view.findViewById(R.id.add_plan_phone);
        phone.setText(getString(R.string.add_plan_phone, getString(R.string.phone_number)));
    }
}
