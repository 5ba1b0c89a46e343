/*
 * Shows a profile screen, either for the signed-in user (profile_id 0) or for another user whose
 * id was set before the fragment was created. onCreate starts the web requests: the current user's
 * upcoming activities, or the other user's full profile, which AsyncgetDatas parses off the UI
 * thread before filling the picture pager, the text fields and the upcoming list. onViewCreated
 * binds the views, shows the signed-in user's stored data at once, and wires either the edit link
 * or the send-message button. For the signed-in user only, a local "Avatar" broadcast keeps the
 * pictures current; processUpcomings fetches each listed activity and builds the list as responses
 * arrive.
 */
package com.lorvirix.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.adapters.ImagePagerAdapter;
import com.lorvirix.app.adapters.SelectionRecyclerAdapter;
import com.lorvirix.app.modeldata.Discussion;
import com.lorvirix.app.modeldata.Event;
import com.lorvirix.app.modeldata.ImageData;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceChat;
import com.lorvirix.app.webservices.WebserviceEvent;
import com.lorvirix.app.webservices.WebserviceUsers;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment representing a screen showing a profile.
 * It can be current user's profile or other profiles
 */

public class ProfilFragment extends Fragment {

    private ViewPager      viewPager;
    private TextView       name;
    private TextView       job;
    private TextView       company;
    private TextView       about;
    private RecyclerView   recyclerView;
    private CircleIndicator circleIndicator;
    /**
     * Pager contents; index 0 is always the avatar, which refreshAvatar relies on when it replaces
     * that entry.
     */
    private ArrayList<ImageData> image_datas;
    private BroadcastReceiver avatarReceiver;

    private ImagePagerAdapter     image_adapter;
    private SelectionRecyclerAdapter adapter;

    /**
     * 0 means the signed-in user's own profile; any other value is the id to load, set through
     * setProfile_id before the fragment is shown.
     */
    private int profile_id       = 0;
    /**
     * Filled only once another user's profile has been parsed; the send-message button refuses to
     * start a discussion while it is null.
     */
    private Profile profile;
    /**
     * When true, the send-message button just pops the back stack instead of opening a new
     * discussion.
     */
    private boolean fromChat = false;

    /**
     * Passed with the profile when a new discussion is opened, and kept across recreation under
     * the EventFragment class-name key.
     */
    private Event event; // associated event

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            // Restores the values written in onSaveInstanceState, so a recreated fragment loads
            // the same profile and keeps its event.
            profile_id = savedInstanceState.getInt(ProfilFragment.class.getName());
            event = savedInstanceState.getParcelable(EventFragment.class.getName());
        }

        // If user clicks on Profile (tab menu), Web Service should display the current user
        // If user clicks on profile from event fragment, profile_id !=0 and Web Service should call other user's profile
        if(profile_id == 0){
            // Both response handlers here use views that are bound later in onViewCreated.
            WebserviceUsers.upcomingActivities(1, new MyJsonHTTPHandler(){
                @Override public void onSuccess(final int statusCode, final Header[] headers, final JSONArray response){
                    super.onSuccess(statusCode, headers, response);
                    processUpcomings(response);
                }
            });

        }else {
            ((NavigationActivity) getActivity()).showProgress(true);

            WebserviceUsers.getProfile(profile_id, new MyJsonHTTPHandler() {
                @Override
                public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (getActivity() != null)
                        ((NavigationActivity) getActivity()).showProgress(false);
                    // Parsing runs on a background thread; AsyncgetDatas.onPostExecute then
                    // updates the views on the UI thread.
                    new AsyncgetDatas().execute(response);
                }

                // A refused or failed request hides the progress indicator too.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (getActivity() != null)
                        ((NavigationActivity) getActivity()).showProgress(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (getActivity() != null)
                        ((NavigationActivity) getActivity()).showProgress(false);
                }
            });
        }

    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keyed by class names so the restore in onCreate reads the same entries.
        outState.putInt(ProfilFragment.class.getName(), profile_id);
        outState.putParcelable(EventFragment.class.getName(), event);
    }

    // Infos that should be retrieve on Web Service from Json.
    private class UserInfos{
        /**
         * Raw strings from optString: a missing key gives "" and a JSON null gives "null", which
         * onPostExecute checks for.
         */
        private String first_name, job, description, avatar;
        private List<String> urls_photo;
        private JSONArray upcomings;
        private Profile profile;

        /**
         * Returns the part before the first "@", e.g. "Chef@Bistro" gives "Chef"; without an "@"
         * the whole value is returned, and a value of 3 characters or fewer gives null.
         */
        public String getJob(){
            String j = null;

            if( job.length()>3 ){
                int n = job.indexOf("@");
                j = n >= 0 ? job.substring(0, n) : job;
            }

            return j;
        }

        /**
         * Returns everything after the first "@", e.g. "Chef@Bistro" gives "Bistro"; with no "@"
         * indexOf is -1, so substring(0) returns the whole value; 3 characters or fewer gives
         * null.
         */
        public String getCompany(){
            String company = null;

            if( job.length()>3 ){
                int n = job.indexOf("@");
                company = job.substring(n+1, job.length());
            }

            return company;
        }
    }

    /**
     * Turns one getProfile response into a UserInfos on a background thread, then fills the views
     * on the UI thread.
     */
    private class AsyncgetDatas extends AsyncTask<JSONObject, Void, UserInfos>{

        @Override
        protected UserInfos doInBackground(JSONObject... params) {
            UserInfos userInfos = new UserInfos();
            userInfos.upcomings = params[0].optJSONArray("UpcomingActivities");
            JSONArray photos    = params[0].optJSONArray("Photos");
            List<String> urls   = new ArrayList<String>();

            // urls_photo stays null when "Photos" is absent, and onPostExecute then shows only the
            // avatar.
            if(photos != null){
                for(int i=0; i<photos.length(); i++){
                    String url = photos.optJSONObject(i).optString("photo");
                    urls.add(url);
                }
                userInfos.urls_photo = urls;
            }
            // Profile infos
            userInfos.first_name   = params[0].optString("first_name");
            userInfos.job          = params[0].optString("job");
            userInfos.description  = params[0].optString("description");
            userInfos.avatar       = params[0].optString("avatar");
            userInfos.profile      = Profile.buildFromJSON(params[0]);

            return userInfos;
        }

        @Override
        protected void onPostExecute(UserInfos userInfos) {
            image_datas = new ArrayList<ImageData>();
            //First : Avatar
            image_datas.add(new ImageData(userInfos.avatar, null));
            //Facultative photos
            if(userInfos.urls_photo != null) {
                for (String url : userInfos.urls_photo) {
                    image_datas.add(new ImageData(url, null));
                }
            }

            image_adapter = new ImagePagerAdapter(getFragmentManager(), image_datas);
            viewPager.setAdapter(image_adapter);
            // The indicator is re-attached after each new adapter so its dots match the new page
            // count.
            circleIndicator.setViewPager(viewPager);

            //Information
            name.setText(userInfos.first_name);
            // "null" is what optString yields for a JSON null; such a job clears both the job and
            // company fields.
            if(!userInfos.job.equals("null"))
                job.setText(userInfos.getJob());
            else
                job.setText(null);
            if(!userInfos.job.equals("null"))
                company.setText(userInfos.getCompany());
            else
                company.setText(null);
            if(!userInfos.description.equals("null"))
                about.setText(userInfos.description);
            else
                about.setText(null);

            //Upcomings
            processUpcomings(userInfos.upcomings);

            // Setting this last makes the send-message button usable only after the whole profile
            // has been shown.
            profile = userInfos.profile;
        }
    }

    @Nullable @Override public View onCreateView(final LayoutInflater inflater,
        @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager adds the returned view to its container.
        return inflater.inflate(R.layout.fragment_profil, null);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager      = (ViewPager) view.findViewById(R.id.profil_pager);
        circleIndicator= (CircleIndicator) view.findViewById(R.id.circle_indicator);
        name           = (TextView) view.findViewById(R.id.name);
        job            = (TextView) view.findViewById(R.id.job);
        company        = (TextView) view.findViewById(R.id.company);
        about          = (TextView) view.findViewById(R.id.about);
        recyclerView   = (RecyclerView) view.findViewById(R.id.recycler_profil);
        // The layout manager disables the list's own vertical scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false){
            @Override public boolean canScrollVertically(){
                return false;
            }
        });
        recyclerView.setHasFixedSize(true);

        TextView modify = (TextView) view.findViewById(R.id.modify);
        Button button = (Button) view.findViewById(R.id.button);

        // If we are on current user's profile
        if(profile_id == 0){
            // On one's own profile there is nobody to message, so only the edit link is wired.
            button.setVisibility(View.GONE); //hide the send-message button

            modify.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    ((NavigationActivity) getActivity()).addSlideInFragment(new ModifyFragment(), false);
                }
            });
        }else{
            modify.setVisibility(View.GONE); //hide modify button

            button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // No discussion can start before the other profile has loaded.
                    if( !fromChat && profile == null )
                        return;
                    if( !fromChat ) {
                        // The server answer carries the opened discussion under "openChat";
                        // without it nothing happens.
                        WebserviceChat.newDiscussion(((LBGApplication)getActivity().getApplication()).getCurrentUser(), profile, event, getActivity(), new MyJsonHTTPHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);

                                JSONObject object = response.optJSONObject("openChat");
                                if( object != null ) {
                                    Discussion discussion = Discussion.buildFromJSON(object);
                                    ChatMessageFragment chatMessageFragment = new ChatMessageFragment();
                                    chatMessageFragment.setDiscussion(discussion);

                                    ((NavigationActivity) getActivity()).addStackedFragment(chatMessageFragment, false);

                                    // Tells local receivers registered for "ProfileMe" that a chat
                                    // was opened from this profile.
                                    Intent _intent = new Intent( "ProfileMe" );
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_intent);
                                }
                            }
                        });
                    } else {
                        // Opened from a chat, the chat is already beneath this screen, so going
                        // back returns to it.
                        getActivity().getSupportFragmentManager().popBackStack(); // remove current chat

                    }
                }
            });
        }


        // Current user's images
        if(profile_id == 0){
            // The signed-in user's pictures come from the stored user, with no web request.
            refreshImage();
        }

        // Receiver to refresh coverPhoto / Avatar
        avatarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String url = intent.getStringExtra("Avatar");
                // -1, the default when no POSITION extra is present, means only the avatar
                // changed; any position reloads every picture from the stored user.
                int position = intent.getIntExtra("POSITION", -1);
                if(position == -1)
                    refreshAvatar(url);
                else
                    refreshImage();
            }
        };
        // Only the current user's profile follows the user's avatar and photos.
        if(profile_id == 0)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(avatarReceiver, new IntentFilter("Avatar"));

        // login provided datas
        Profile profile = ((LBGApplication)getActivity().getApplication()).getCurrentUser();

        // Fills the fields from the stored signed-in user at once; for another user's profile,
        // AsyncgetDatas overwrites them when its response arrives.
        name.setText(profile.getFirst_name());
        if( profile.getJob() != null )
            job.setText(profile.getJob());
        if( profile.getCompany() != null )
            company.setText(profile.getCompany());
        if( profile.getDescription() != null )
            about.setText(profile.getDescription());
    }

    /**
     * Rebuilds the pager from the stored signed-in user: avatar first, then each non-null photo
     * URL. Does nothing when the fragment is detached or no user is stored.
     */
    public void refreshImage(){

        if(getActivity() != null) {
            image_datas = new ArrayList<ImageData>();
            Profile profile = ((LBGApplication) getActivity().getApplication()).getCurrentUser();

            if(profile != null){
                image_datas.add(new ImageData(profile.getAvatar(), null));

                for (String url : profile.getPhotos()) {
                    if (url != null) {
                        image_datas.add(new ImageData(url, null));
                    }
                }
                image_adapter = new ImagePagerAdapter(getFragmentManager(), image_datas);
                viewPager.setAdapter(image_adapter);
                circleIndicator.setViewPager(viewPager);
            }
        }
    }

    private void refreshImage(String url, int position){

        ImageData data = new ImageData(url, null);

        if(image_datas.size() > position){
            image_datas.remove(position);
        }

        image_datas.add(position, data);
        image_adapter = new ImagePagerAdapter(getFragmentManager(), image_datas);
        viewPager.setAdapter(image_adapter);
        circleIndicator.setViewPager(viewPager);
    }

    /**
     * Replaces page 0, the avatar, and rebuilds the adapter; image_datas must already hold at
     * least one entry.
     */
    private void refreshAvatar(String url){

        ImageData data = new ImageData(url, null);

        image_datas.remove(0);
        image_datas.add(0, data);
        image_adapter = new ImagePagerAdapter(getFragmentManager(), image_datas);
        viewPager.setAdapter(image_adapter);
        circleIndicator.setViewPager(viewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver created in onViewCreated, so no broadcast reaches views that
        // are gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(avatarReceiver);
    }

    public void setProfile_id(int id){
        this.profile_id = id;
    }

    public void setEvent(Event event){
        this.event = event;
    }

    public void setFromChat( boolean fromChat ) {
        this.fromChat = fromChat;
    }

    /**
     * Sends one request per listed activity. Results go into jsonArray in the order the responses
     * arrive. The adapter is set when the response whose id matches the last entry's activity_id
     * arrives, and shows the responses that come after it as they arrive. A null or empty array
     * sends nothing and leaves the current list as it was.
     */
    private void processUpcomings(JSONArray array){
        // A fresh array for each call; every response handler from this call appends to the same
        // instance.
        JSONArray jsonArray = new JSONArray();

        if( array != null && array.length() > 0 ) {

            // Worked case: entries with activity ids 5, 7, 9 give id_final 9; if responses arrive
            // as 7, 9, 5, the adapter is made on 9 holding [7, 9], and 5 is added then shown via
            // notifyDataSetChanged.
            final int id_final = array.optJSONObject(array.length() - 1).optJSONObject("ActivityUser").optInt("activity_id");

            for (int i = 0; i < array.length(); i++) {

                // Each entry must hold an "ActivityUser" object; the id inside it selects the
                // activity to fetch.
                final int id = array.optJSONObject(i).optJSONObject("ActivityUser").optInt("activity_id");

                WebserviceEvent.getActivity(id, new MyJsonHTTPHandler() {

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        // Only the first element of the "ret" array is kept for each activity.
                        jsonArray.put(response.optJSONArray("ret").optJSONObject(0));

                        if (response.optJSONArray("ret").optJSONObject(0).optInt("id") == id_final) {

                            adapter = new SelectionRecyclerAdapter(jsonArray, getActivity());
                            // Tells the shared list adapter it is drawing a profile's upcoming
                            // activities.
                            adapter.setForProfile(true);
                            recyclerView.setAdapter(adapter);
                        } else if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
