/*
 * Shows a vertical list of four actions about another user: view their profile, show an event,
 * block them and report them. Each row has a click listener that reads the user id and event id
 * given through the setters. The two navigation actions pop the top back-stack entry and then hand
 * a new fragment to the hosting NavigationActivity. Block and report open dialogs instead. A click
 * on the root view, or a call to dismiss, pops the back stack.
 */
package com.lorvirix.app.fragments.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.fragments.BlockDialog;
import com.lorvirix.app.fragments.EventFragment;
import com.lorvirix.app.fragments.ProfilFragment;
import com.lorvirix.app.fragments.SignalDialog;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * The user the menu acts on; it stays 0 unless setId_other is called. The listeners read it
     * when clicked, not when built, so a value set later still applies.
     */
    private int id_other;
    private int event;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_menu);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        List<MenuData> datas = new ArrayList<>();
        datas.add(new MenuData(R.drawable.vector_drawable_eyes, "Voir le profil", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the top back-stack entry first, so that entry is gone before the profile
                // fragment is added.
                getActivity().getSupportFragmentManager().popBackStack();
                ProfilFragment profileFragment = new  ProfilFragment();
                profileFragment.setProfile_id(id_other);
                profileFragment.setFromChat(true);
                ((NavigationActivity)getActivity()).addFadeInFragment(profileFragment, false);
            }
        }));

        datas.add(new MenuData(R.drawable.vector_drawable_event, "Montrer l'expérience", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
                // The host activity must be a NavigationActivity, because the cast below fails
                // otherwise. The event id and the other user's id are both passed on.
                EventFragment eventFragment = new EventFragment();
                eventFragment.setEvent_id(event);
                eventFragment.setFromUserId(id_other);
                ((NavigationActivity) getActivity()).addStackedFragment(eventFragment, false);
            }
        }));

        datas.add(new MenuData(R.drawable.vector_drawable_block2, "Bloquer", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a dialog is shown: nothing is popped here, unlike the two navigation rows.
                BlockDialog blockDialog = new BlockDialog();
                blockDialog.setBlockId(id_other);
                blockDialog.show(getFragmentManager(), "BlockDialog");
            }
        }));

        datas.add(new MenuData(R.drawable.vector_drawable_flag, "Signaler", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignalDialog signalDialog = new SignalDialog();
                signalDialog.setBlockId(id_other);
                signalDialog.show(getFragmentManager(), "BlockDialog");
            }
        }));

        MenuAdapter adapter = new MenuAdapter(datas, getActivity());
        recyclerView.setAdapter(adapter);

        // A click that reaches the root view closes the menu the same way dismiss does.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    public void setId_other(int id_other) {
        this.id_other = id_other;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    /**
     * getActivity() returns null once the fragment is detached, so call this only while it is
     * attached.
     */
    public void dismiss() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
