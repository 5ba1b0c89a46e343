/*
 * Builds the settings screen: a fixed list of eight entries, three notification switches and a
 * version label. Tapping an entry either opens another fragment inside the host activity or starts
 * an external activity. The switches start from the profile cached on the application object. Once
 * their listener is attached, every toggle sends all three values to the server through
 * WebserviceUsers.postSettings and copies them into that cached profile. The host activity must be
 * a NavigationActivity, because list taps cast it to open fragments.
 */
package com.lorvirix.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.adapters.SettingsListAdapter;
import com.lorvirix.app.modeldata.DrawerItem;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceUsers;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsFragment extends Fragment {

    /**
     * These switch fields are read together by checkedChangeListener on every toggle, so all three
     * must be assigned in onViewCreated before any listener is attached.
     */
    private Switch aSwitch_plans;
    private Switch aSwitch_new;
    private Switch aSwitch_friends;
    /**
     * Entries for the settings list; their insertion order fixes the positions that the click
     * switch in onViewCreated relies on.
     */
    private ArrayList<DrawerItem> drawerItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the view is returned unattached and the fragment machinery
        // adds it to the container.
        return inflater.inflate(R.layout.fragment_settings, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = (ListView) view.findViewById(R.id.setting_list);
        // Marks the list as not being a scroll container, which the window uses when deciding
        // whether to resize or pan for an open soft keyboard.
        listView.setScrollContainer(false);

        drawerItems = new ArrayList<>();

        // Order matters: index 0 here is the city entry and index 7 is the terms entry, matching
        // the case numbers in onItemClick, so inserting or moving an entry shifts every later
        // case.
        drawerItems.add(new DrawerItem(getString(R.string.city), null, R.drawable.vector_drawable_location_main, "Paris", getActivity().getResources().getColor(R.color.White_opa), true));
        drawerItems.add(new DrawerItem(getString(R.string.mean_paiement), null, R.drawable.vector_drawable_credit_card, null, -1, true));
        drawerItems.add(new DrawerItem(getString(R.string.add_plan), null, R.drawable.vector_drawable_add, null, -1, true));
        drawerItems.add(new DrawerItem(getString(R.string.note_us), null, R.drawable.vector_drawable_star_rate, null, -1, true));
        drawerItems.add(new DrawerItem(getString(R.string.like_us), null, R.drawable.vector_drawable_like_facebook, null, -1, true));
        drawerItems.add(new DrawerItem(getString(R.string.call), null, R.drawable.vector_drawable_phone, null, -1, true));
        drawerItems.add(new DrawerItem(getString(R.string.blocked), null, R.drawable.vector_drawable_block, null, -1, true));
        // The terms entry is the only one given 0 instead of a drawable resource.
        drawerItems.add(new DrawerItem(getString(R.string.terms), null, 0, null, -1, true));


        SettingsListAdapter adapter = new SettingsListAdapter(drawerItems, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position is the index into drawerItems, so with eight entries only 0 to 7 occur;
                // cases 0, 1, 2 and 6 stack a fragment through the host's addSlideInFragment, and
                // the others start an external activity.
                switch (position) {
                    case 0: // My City

                        ((NavigationActivity) getActivity()).addSlideInFragment(new CityFragment(), false);

                        break;

                    case 1: // Payment

                        ((NavigationActivity) getActivity()).addSlideInFragment(new PaiementFragment(), false);

                        break;

                    case 2: // Add Plan

                        ((NavigationActivity) getActivity()).addSlideInFragment(new AddPlanFragment(), false);

                        break;

                    case 3: // Grade us

                        // The store page is addressed by this app's own package name, so it
                        // follows whichever application id the running build has.
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + getActivity().getPackageName()));

                        startActivity(goToMarket);

                        break;

                    case 4: // Like us

                        Intent likeUs = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.facebook.com/exampleapp/?fref=ts"));

                        startActivity(likeUs);

                        break;

                    case 5: // Call us


                        // ACTION_DIAL only fills the dialer with the number from the phone_number
                        // string; the user still has to place the call.
                        Intent callUs = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:"+ getActivity().getResources().getString(R.string.phone_number)));

                        callUs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(callUs);

                        break;

                    case 6: // Show Blocked list

                        ((NavigationActivity) getActivity()).addSlideInFragment(new BlockedFragment(), false);

                        break;

                    case 7: // Terms

                        Intent terms = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.app.example/terms-conditions"));
                        startActivity(terms);

                        break;
                }
            }
        });

        aSwitch_new = (Switch) view.findViewById(R.id.set_new_message);
        aSwitch_friends = (Switch) view.findViewById(R.id.set_near_friends);
        aSwitch_plans = (Switch) view.findViewById(R.id.set_near_plans);

        // Initial switch states come from the cached profile; when no user is cached, the switches
        // keep their layout defaults.
        Profile user = ((LBGApplication) getActivity().getApplication()).getCurrentUser();
        if (user != null) {
            aSwitch_plans.setChecked(user.isActivity_near_by());
            aSwitch_new.setChecked(user.isNew_message_mobile());
            aSwitch_friends.setChecked(user.isFriend_near_by());
        }

        // Listeners are attached only after the setChecked calls above, so loading the profile's
        // values does not post settings back to the server.
        aSwitch_new.setOnCheckedChangeListener(checkedChangeListener);
        aSwitch_friends.setOnCheckedChangeListener(checkedChangeListener);
        aSwitch_plans.setOnCheckedChangeListener(checkedChangeListener);

        TextView version = (TextView) view.findViewById(R.id.version);
        // Version name and code are fixed text here; Locale.getDefault() only decides how the
        // digits of the %d value are rendered.
        version.setText(String.format(Locale.getDefault(), "V %s (%d)", "2.0.10", 168520));
    }

    /**
     * One listener serves all three switches: whichever switch changed, it reads every switch and
     * sends the full set, so the server and the cached profile receive all three values together.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The cached profile, when there is one, is updated right after the request is issued,
            // whatever the request's outcome.
            WebserviceUsers.postSettings(getActivity(), aSwitch_plans.isChecked(), aSwitch_new.isChecked(), aSwitch_friends.isChecked(), new MyJsonHTTPHandler());
            Profile user = ((LBGApplication) getActivity().getApplication()).getCurrentUser();
            if (user != null) {
                user.setActivity_near_by(aSwitch_plans.isChecked());
                user.setNew_message_mobile(aSwitch_new.isChecked());
                user.setFriend_near_by(aSwitch_friends.isChecked());
            }
        }
    };
}
