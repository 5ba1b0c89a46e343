/*
 * Hosts the app's main screen: a toolbar with three tabs that switch pages of a ViewPagerFragment,
 * and a side drawer with a profile header and four menu rows. On creation it loads the user's
 * profile from the web service. On success it stores the profile app-wide, fills the drawer,
 * starts RegistrationIntentService and, about 1.5 s later, routes the launch intent's notification
 * payload to a fragment. Local broadcasts named "Avatar", "Reward", "TicketBOOKED" and "Reload"
 * update the header, update the counters or recreate the activity, reading the shared drawerItems
 * list and its adapter. Tab highlighting depends on pagerPosition, which callers must keep in step
 * through setPagerPosition.
 */
package com.lorvirix.app.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.adapters.DrawerListAdapter;
import com.lorvirix.app.fragments.ChatMessageFragment;
import com.lorvirix.app.fragments.EventFragment;
import com.lorvirix.app.fragments.MyCreditsFragment;
import com.lorvirix.app.fragments.MyTicketsFragment;
import com.lorvirix.app.fragments.NoInternetFragment;
import com.lorvirix.app.fragments.ProfilFragment;
import com.lorvirix.app.fragments.ProgressFragment;
import com.lorvirix.app.fragments.SelectionFragment;
import com.lorvirix.app.fragments.SettingsFragment;
import com.lorvirix.app.fragments.ShareFragment;
import com.lorvirix.app.fragments.ViewPagerFragment;
import com.lorvirix.app.location.LocationUtils;
import com.lorvirix.app.modeldata.Category;
import com.lorvirix.app.modeldata.Discussion;
import com.lorvirix.app.modeldata.DrawerItem;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.notification.RegistrationIntentService;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceUsers;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fragment transitions go through addStackedFragment and addFadeInFragment, which this class
 * calls but does not define.
 */
public class NavigationActivity extends BaseActivity {
    /**
     * Bundle key written in onSaveInstanceState from the toolbar's visibility and read back in
     * onCreate to decide whether the action bar starts hidden.
     */
    private static final String SHOWACTIONBAR = "showActionBar";
    private TextView selection, explorer;
    private ImageButton chat;
    private Toolbar myToolbar;
    /**
     * True while showProgress has added the progress fragment; it stops a second add and stops a
     * hide from popping a back stack entry that was never added.
     */
    private boolean isProgress = false;
    private ImageView profile, profile_background;
    private TextView firstName;
    private ListView listView;
    private DrawerListAdapter drawerListAdapter;
    /**
     * Index of the highlighted tab (0 selection, 1 explorer, 2 chat); only setPagerPosition
     * changes it, and unselectCurrent reads it to know which tab to dim.
     */
    private int pagerPosition = 0;
    private ArrayList<DrawerItem> drawerItems;
    private ImageView chat_active;
    private ProgressFragment progressFragment;
    /**
     * Created at the end of onCreate; onActivityResult forwards every result to it.
     */
    public CallbackManager callbackManager;
    /**
     * Null until some caller passes a list to setCategories; this class only stores it.
     */
    private List<Category> categories;
    /**
     * Kept in fields so onDestroy can unregister the very instances registered in onCreate and
     * setReload.
     */
    private BroadcastReceiver avatarReceiver, rewardReceiver, ticketReceiver, reloadReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // Must run before any getSupportActionBar call below, otherwise those calls see no action
        // bar.
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(4);
        }

        // All three tabs share navigationTabListener, which tells them apart by comparing the
        // clicked view with these fields.
        if (myToolbar != null) {
            selection = (TextView) myToolbar.findViewById(R.id.selection);
            selection.setOnClickListener(navigationTabListener);

            explorer = (TextView) myToolbar.findViewById(R.id.explorer);
            explorer.setOnClickListener(navigationTabListener);

            chat = (ImageButton) myToolbar.findViewById(R.id.chat);
            chat.setOnClickListener(navigationTabListener);

            chat_active = (ImageView) myToolbar.findViewById(R.id.chat_active);
        }

        // Every non-EditText view inside the toolbar hides the soft keyboard when touched.
        NavigationActivity.this.setupUI(myToolbar);

        // onBackPressed reads this field without a null check.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Creating a ToggleButton for NavigationDrawer with drawer event listener
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, myToolbar, R.string.drawer_open, R.string.drawer_close);

        // The toggle only reacts to drawer open and close events once it is added as a drawer
        // listener.
        if (mDrawerLayout != null)
            // Setting event listener for the drawer
            mDrawerLayout.addDrawerListener(mDrawerToggle);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.vector_drawable_menu);

            // Animation to show and hide the actionbar
            getSupportActionBar().setShowHideAnimationEnabled(true);

            // Only a recreated activity can start with the bar hidden; getBoolean returns false
            // for an absent key, but the key is always written by onSaveInstanceState.
            if (savedInstanceState != null) {
                if (!savedInstanceState.getBoolean(SHOWACTIONBAR)) {
                    getSupportActionBar().hide();
                }
            }
        }

        if(mDrawerLayout != null) {
            profile = (ImageView) mDrawerLayout.findViewById(R.id.profile_image);
            profile_background = (ImageView) mDrawerLayout.findViewById(R.id.profile_background);
            listView = (ListView) mDrawerLayout.findViewById(R.id.drawer_list);
            firstName = (TextView) mDrawerLayout.findViewById(R.id.firstname);
        }

        drawerItems = new ArrayList<>();

        // The order of these items is relied on elsewhere. Index 0 (tickets) and index 1 (credit)
        // are updated by the "TicketBOOKED" and "Reward" receivers and by setUserData. Positions 0
        // to 3 also drive drawerItemClickListener.
        drawerItems.add(new DrawerItem(getString(R.string.billets), getString(R.string.places), R.drawable.menu_tickets, "0", Color.rgb(103, 239, 160), false));
        // Starts at "0€" and becomes the real credit once the profile arrives or a "Reward"
        // broadcast comes in.
        drawerItems.add(new DrawerItem(getString(R.string.credit), getString(R.string.credit_2), R.drawable.menu_rewards, "0€", Color.rgb(255, 248, 143), false));
        // Settings and share rows carry a null counter and colour 0, unlike the two counter rows
        // above.
        drawerItems.add(new DrawerItem(getString(R.string.settings), getString(R.string.city_etc), R.drawable.menu_settings, null, 0, false));
        drawerItems.add(new DrawerItem(getString(R.string.share_app), getString(R.string.whipser), R.drawable.vector_drawable_sharegrey, null, 0, false));

        // The adapter shares this list, so changing an item's data_number and then calling
        // notifyDataSetChanged is enough to redraw a counter.
        drawerListAdapter = new DrawerListAdapter(drawerItems, this);

        if(listView != null) {
            // Populate list content
            listView.setAdapter(drawerListAdapter);
            listView.setOnItemClickListener(drawerItemClickListener);
        }

        // Each time the back stack empties, the action bar is shown again and the toolbar fades
        // in, so it returns even if it started hidden.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0 && getSupportActionBar() != null) {
                    getSupportActionBar().show();
                    Animation fadeIn = AnimationUtils.loadAnimation(NavigationActivity.this, android.R.anim.fade_in);

                    if (myToolbar != null)
                        myToolbar.startAnimation(fadeIn);
                }
            }
        });

        // Starting profil service to retrieve profil information
        WebserviceUsers.myProfile(new MyJsonHTTPHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Stored on the application so the "Reward" and "TicketBOOKED" receivers can later
                // read the current user's counters.
                Profile user = Profile.buildFromJSON(response);

                // Saving the user to the application
                ((LBGApplication) getApplication()).setUser(user);
                NavigationActivity.this.setUserData(user);

                // The registration service starts only after a successful profile load, never on
                // failure.
                Intent intent = new Intent(NavigationActivity.this, RegistrationIntentService.class);
                NavigationActivity.this.startService(intent);

                // processNotif adds fragments and clicks views, so after the 1500 ms sleep on a
                // worker thread it is posted back to the UI thread; an interrupted sleep still
                // goes on to process the intent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        NavigationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processNotif();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(throwable.getMessage() != null && throwable.getMessage().contains("UnknownHost")) {
                    if(((LBGApplication) getApplication()).isFirstLoad()) {
                        // The progress fragment is popped first, so the no-internet screen is not
                        // added on top of it.
                        NavigationActivity.this.showProgress(false);
                        NavigationActivity.this.addFadeInFragment(new NoInternetFragment(), true);
                        ((LBGApplication) getApplication()).internetState(false);
                        ((LBGApplication) getApplication()).setFirstLoad(false);
                    }
                }
            }
        });

        // Only intents without a "POSITION" extra (default -1) refresh the drawer header; an
        // intent carrying any position is ignored here.
        avatarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String path = intent.getStringExtra("Avatar");
                int position = intent.getIntExtra("POSITION", -1);

                if (position == -1) {
                    NavigationActivity.this.refreshAvatar(path);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(avatarReceiver, new IntentFilter("Avatar"));

        rewardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The value comes from the app's current user, not from the intent; for example 12
                // rewards shows as "12€".
                drawerItems.get(1).setData_number(String.valueOf(((LBGApplication) getApplication()).getCurrentUser().getRewards()) + "€");
                drawerListAdapter.notifyDataSetChanged();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(rewardReceiver, new IntentFilter("Reward"));

        ticketReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The ticket total is shown with no unit, for example 3 shows as "3".
                drawerItems.get(0).setData_number(String.valueOf(((LBGApplication) getApplication()).getCurrentUser().getTicketTotal()));
                drawerListAdapter.notifyDataSetChanged();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(ticketReceiver, new IntentFilter("TicketBOOKED"));

        // Called on every creation, so a recreated activity also starts with no progress fragment
        // and an emptied back stack.
        setReload();
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Hides any progress fragment, pops all fragments back to the root, then listens for "Reload";
     * recreate() runs onDestroy, which unregisters the receivers, and a new onCreate registers
     * them again.
     */
    private void setReload() {
        this.showProgress(false);
        backStacktoHome();

        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NavigationActivity.this.recreate();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, new IntentFilter("Reload"));
    }

    /**
     * This acts only on a launch intent that has an action. The "data" extra must parse as JSON;
     * when it is missing or on a parse error, object stays null and nothing is opened. Unknown
     * actions are ignored.
     */
    private void processNotif() {
        // A launch without an action, such as a normal start, does nothing here.
        Intent intent = this.getIntent();
        if (intent != null && intent.getAction() != null) {
            JSONObject object = null;
            try {
                String data = intent.getStringExtra("data");
                if (data != null)
                    object = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (object != null) {

                // CHAT adds the chat fragment first and then clicks the chat tab, which moves the
                // pager to page 2 beneath it.
                if (intent.getAction().equals("CHAT")) {
                    ChatMessageFragment chatMessageFragment = new ChatMessageFragment();

                    // optJSONObject returns null when "discussion" is missing, and that null is
                    // passed to Discussion.buildFromJSON.
                    Discussion discussion = Discussion.buildFromJSON(object.optJSONObject("discussion"));

                    chatMessageFragment.setDiscussion(discussion);
                    this.addSlideInFragment(chatMessageFragment, true);

                    chat.performClick();
                } else if (intent.getAction().equals("ACTIVITY")) {
                    // ACTIVITY switches to the selection tab before stacking the event fragment.
                    selection.performClick();

                    EventFragment eventFragment = new EventFragment();
                    // optInt returns 0 when "activity_id" is absent or not a number, so the event
                    // fragment then gets id 0.
                    int event_id = object.optInt("activity_id");
                    eventFragment.setEvent_id(event_id);

                    this.addStackedFragment(eventFragment, true);
                } else if (intent.getAction().equals("CATEGORY")) {
                    // CATEGORY switches to the explorer tab, then stacks a SelectionFragment for
                    // the category; a missing "category_id" becomes 0.
                    explorer.performClick();
                    SelectionFragment selectionFragment = new SelectionFragment();

                    int category_id = object.optInt("category_id");
                    selectionFragment.setCategoryID(category_id);

                    this.addStackedFragment(selectionFragment, true);
                }
            }
        }
    }

    /**
     * Fills the drawer header and both counters from a freshly loaded profile; without an avatar,
     * the bundled placeholder goes through the same rounded and blurred transforms as a real
     * avatar.
     */
    private void setUserData(Profile user) {
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(150)
                .oval(false)
                .build();
        // With a non-null avatar, refreshAvatar loads that path into both header images.
        if (user.getAvatar() == null) {
            Picasso.with(this).load(R.drawable.shortlist_picture).fit().centerCrop().transform(transformation).into(profile);
            Picasso.with(this).load(R.drawable.shortlist_picture).fit().centerCrop().transform(new BlurTransformation(this, 20)).into(profile_background);
        } else {
            refreshAvatar(user.getAvatar());
        }

        firstName.setText(user.getFirst_name());
        // Indices 0 and 1 are the tickets and credit rows built in onCreate.
        drawerItems.get(0).setData_number(String.valueOf(user.getTicketTotal()));
        drawerItems.get(1).setData_number(String.valueOf(user.getRewards()) + "€");
        drawerListAdapter.notifyDataSetChanged();
    }

    // Remember whether the action bar was visible, so it can be hidden again on recreation
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isShown is true only if the toolbar and every ancestor are visible.
        outState.putBoolean(SHOWACTIONBAR, myToolbar.isShown());
    }


    // Use to close DrawerView
    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it; no fragment is popped and the activity stays.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause, so location updates run only while this activity
        // is in the foreground.
        LBGApplication.activityResumed();
        //Start getting location updates
        LocationUtils.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LBGApplication.activityPaused();
        //Stop getting location updates
        LocationUtils.stop();
    }

    // The receivers registered in onCreate go with this activity, so a recreated one adds none
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(avatarReceiver);
        manager.unregisterReceiver(rewardReceiver);
        manager.unregisterReceiver(ticketReceiver);
        manager.unregisterReceiver(reloadReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only passes both bundles to the superclass.
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * navigationTabListener does not call this, so pagerPosition changes only when some other
     * caller reports the pager's page.
     */
    public void setPagerPosition(int position) {
        this.pagerPosition = position;
    }

    // Method to unselect element
    private void unselect(View selection) {
        // Dimmed tabs use alpha 0.5 and the selected tab 1; both paths also hide the soft
        // keyboard.
        selection.setAlpha(0.5f);
        hideSoftKeyboard(this);
    }

    // Method to select element
    private void select(View selection) {
        selection.setAlpha(1f);
        hideSoftKeyboard(this);
    }

    // Shows or hides the chat activity indicator
    public void setChatActive(boolean active) {
        // INVISIBLE keeps the indicator's space in the toolbar, so the tab icons do not shift when
        // it toggles.
        this.chat_active.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    // Child fragment can touch parent
    public void select(int position) {
        // Positions outside 0 to 2 match no case and change nothing.
        switch (position) {
            case 0:
                select(selection);
                break;
            case 1:
                select(explorer);
                break;
            case 2:
                select(chat);
                break;
        }
    }

    // Child fragment can touch parent
    public void unselectCurrent() {
        // Dims the tab stored in pagerPosition; any other value leaves all tabs as they are.
        switch (pagerPosition) {
            case 0:
                unselect(selection);
                break;
            case 1:
                unselect(explorer);
                break;
            case 2:
                unselect(chat);
                break;
        }
    }

    /**
     * Takes a View so it matches the click-handler signature, though the view is not used.
     */
    public void onProfileClick(View v) {
        this.addStackedFragment(new ProfilFragment(), true);
    }

    public void backClick(View v) {
        // Pops only the top back stack entry, and does nothing when the stack is empty.
        getSupportFragmentManager().popBackStack();
    }

    public void onDiscoClick(View v) {
        // Logs out of Facebook login before returning to ConnectionActivity, so the next sign-in
        // starts with no session.
        LoginManager.getInstance().logOut();
        Intent intent = new Intent(this, ConnectionActivity.class);
        // Clear the activities above the target
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Start the activity
        startActivity(intent);

        // We end the current activity
        finish();
    }

    // Updating the progression
    public void showProgress(final boolean show) {
        // Shows or hides ProgressFragment; the "ProgressFragment" tag lookup decides whether one
        // is already on screen.
        if(getApplicationContext() != null) {
            if (show && !isProgress) {
                if (progressFragment == null) {
                    progressFragment = new ProgressFragment();
                }

                Fragment fragment = getSupportFragmentManager().findFragmentByTag("ProgressFragment");

                // If a fragment with that tag already exists, nothing is added and isProgress
                // stays false.
                if (fragment == null) {
                    this.addFadeInFragment(progressFragment, false);
                    isProgress = true;
                }


            } else if (isProgress) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("ProgressFragment");

                if (fragment != null) {
                    // Hiding pops the top back stack entry, so it removes the progress fragment
                    // only while that fragment is the newest entry.
                    getSupportFragmentManager().popBackStack();
                    isProgress = false;
                }
            }
        }
    }
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request code is handled; results for other codes are ignored.
        switch (requestCode) {
            // The request code LocationUtils.init asks for the location permission with. An
            // empty result array means the request was cancelled.
            case LocationUtils.MY_PERMISSIONS_REQUEST_POSITION: {
                if (grantResults.length > 0 &&  grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Location tracking is set up only after the first permission in the result is
                    // granted.
                    LocationUtils.init(this, LocationUtils.getLastBestLocation());
                }
                break;
            }
        }
    }

    /**
     * Popping the first entry with POP_BACK_STACK_INCLUSIVE removes it and everything above it;
     * for example, three entries drop to zero and the root screen shows again.
     */
    public void backStacktoHome() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(0);
            getSupportFragmentManager().popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Loads the same path twice: rounded (150 dp corners) into the profile image and blurred with
     * radius 20 into the header background.
     */
    public void refreshAvatar(String path) {
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(150)
                .oval(false)
                .build();
        Picasso.with(this).load(path).fit().centerCrop().transform(transformation).into(profile);
        Picasso.with(this).load(path).fit().centerCrop().transform(new BlurTransformation(this, 20)).into(profile_background);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after super so the Facebook callbacks also receive results for requests started
        // from this activity.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Walks the view tree depth first; each non-EditText view gets a listener that hides the
     * keyboard and returns false, so the touch is not consumed.
     */
    public void setupUI(View view) {
        //Closing the soft keyboard on touching other space
        if (!(view instanceof EditText)) {
            // setOnTouchListener replaces any touch listener the view already had.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    NavigationActivity.hideSoftKeyboard(NavigationActivity.this);
                    return false;
                }
            });
        }
        //If a layout container, iterate over children
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Static so fragments can pass their own activity; the keyboard is hidden through the focused
     * view's window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // Nothing to hide when no view has focus
        if (focused != null) {
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Dims the tab given by pagerPosition, highlights the clicked tab, then moves the
     * ViewPagerFragment in R.id.fragment to page 0, 1 or 2.
     */
    View.OnClickListener navigationTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unselectCurrent();
            select(v);

            // The cast assumes the fragment in the R.id.fragment container is a ViewPagerFragment.
            ViewPagerFragment fragment = (ViewPagerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (v == selection) {
                fragment.setCurrentItem(0);
            } else if (v == explorer) {
                fragment.setCurrentItem(1);
            } else if (v == chat) {
                fragment.setCurrentItem(2);
            }
        }
    };

    private AdapterView.OnItemClickListener drawerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the order of drawerItems: rows 0 to 2 open stacked fragments, row 3
            // fades in the share fragment, and any other position does nothing.
            switch (position) {
                case 0:
                    NavigationActivity.this.addStackedFragment(new MyTicketsFragment(), true);
                    break;
                case 1:
                    NavigationActivity.this.addStackedFragment(new MyCreditsFragment(), true);
                    break;
                case 2:
                    NavigationActivity.this.addStackedFragment(new SettingsFragment(), true);
                    break;
                case 3:
                    NavigationActivity.this.addFadeInFragment(new ShareFragment(), true);
                    break;
            }
        }
    };
}
