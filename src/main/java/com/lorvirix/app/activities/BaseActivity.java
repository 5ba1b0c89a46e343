/*
 * Base activity for screens that use the Calligraphy default font, watch connectivity while
 * resumed, and stack fragments in R.id.content_frame. The receiver is registered in onResume and
 * unregistered in onPause, so it receives changes only while the activity is in front. Three
 * helpers add a fragment on the back stack with different animations and tag it with its class
 * name. A subclass has to assign mDrawerLayout before calling a helper with isTransition true.
 */
package com.lorvirix.app.activities;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

import com.lorvirix.app.R;
import com.lorvirix.app.tools.NetworkStateReceiver;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {
    /**
     * Created in onCreate; registered and unregistered in matching onResume/onPause calls.
     */
    public NetworkStateReceiver         networkStateReceiver;
    
    /**
     * Not assigned here; subclasses must set it before a helper runs with isTransition true.
     */
    public DrawerLayout mDrawerLayout;
    

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkStateReceiver = new NetworkStateReceiver();
        // Sets the global Calligraphy default font each time an activity of this type is created.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DIN-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

    }

    /**
     * Adds the fragment on top of the content frame and pushes it on the back stack,
     * tagged with its class name.
     *
     * @param fragment
     * @param isTransition closes the drawer and hides the action bar when true
     */
    public void addStackedFragment(Fragment fragment,boolean isTransition) {
        // When the back stack is empty, this is the first stacked fragment, so the action bar is
        // hidden.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && getSupportActionBar()!= null) {
            getSupportActionBar().hide();
        }
        
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        // Enter and exit animations apply on add; popEnter is none and popExit plays when the
        // fragment is popped.
        tr.setCustomAnimations(R.anim.fragment_enter, 0, 0, R.anim.fragment_exit);
        
        // The tag is the text before "{" in the fragment's toString, e.g.
        // "ProfileFragment{1a2b3c}" gives "ProfileFragment", so findFragmentByTag can use the
        // class name.
        String name = fragment.toString();
        int posF = name.indexOf("{");
        name  = name.substring(0,posF);
        tr.add(R.id.content_frame, fragment,name);
        // A null back stack name means each back press pops one of these adds.
        tr.addToBackStack(null);
        tr.commit();


        if(isTransition) {
            // Closing the drawer dereferences mDrawerLayout, which must already be set.
            mDrawerLayout.closeDrawers();

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }
    public void addFadeInFragment(Fragment fragment, boolean isTransition) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && getSupportActionBar()!= null) {
            getSupportActionBar().hide();
        }

        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        // Fade is used for all four slots, so both adding and popping fade.
        tr.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);

        String name = fragment.toString();
        int posF = name.indexOf("{");
        name  = name.substring(0,posF);
        tr.add(R.id.content_frame, fragment,name);
        tr.addToBackStack(null);
        tr.commit();


        if(isTransition) {
            mDrawerLayout.closeDrawers();

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }
    public void addSlideInFragment(Fragment fragment, boolean isTransition) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && getSupportActionBar()!= null) {
            getSupportActionBar().hide();
        }

        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        // The fragment slides in from the right on add and slides out to the right when popped.
        tr.setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right);

        String name = fragment.toString();
        int posF = name.indexOf("{");
        name  = name.substring(0,posF);
        tr.add(R.id.content_frame, fragment, name);
        tr.addToBackStack(null);
        tr.commit();


        if (isTransition) {
            mDrawerLayout.closeDrawers();

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity broadcasts are received only while this activity is resumed.
        registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume, or the receiver would stay registered after
        // the activity leaves the screen.
        unregisterReceiver(networkStateReceiver);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context lets Calligraphy apply font attributes to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
