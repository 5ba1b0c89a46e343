/*
 * Shows a list of activities for one day, picked from a row of day buttons that starts today, or
 * shows a search result handed in through setSearchArray. The category id chooses the request: 100
 * is the short list, ids below 100 are the long list of one category, and two ExplorerFragment
 * constants pick friends' places or exclusive offers. Each request ends in setJSONArray, which
 * installs a new list adapter, refreshes an open map and hides the progress indicator. A map
 * button toggles a MapFragment child over the list, fed with the adapter's current array.
 */
package com.lorvirix.app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.adapters.SelectionRecyclerAdapter;
import com.lorvirix.app.custom.PreCachingLayoutManager;
import com.lorvirix.app.location.LocationUtils;
import com.lorvirix.app.modeldata.Category;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceList;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragments shows the list of selection. It can be "ShortList", "Offers", etc..
 */

public class SelectionFragment extends Fragment {

    /**
     * Bundle key for the saved Category object.
     */
    private static final String CATEGORY = "CATEGORY";

    private SelectionRecyclerAdapter adapter;

    private RecyclerView recyclerView;
    private ImageView    map;
    private LinearLayout topbar;
    private TextView     title ;

    private MapFragment mapFragment;

    /**
     * Starts at 100, so without setCategory or setCategoryID the short list is loaded.
     */
    private int categoryID = 100;
    private boolean isShortList = false;
    /**
     * True while a MapFragment child is shown; saved under the "icon" key so the button icon is
     * restored.
     */
    private boolean map_on = false;

    private String title_text; // Title of the page, used on savedInstance too
    /**
     * A non-null value switches the screen to search mode, where no day buttons and no requests
     * are used.
     */
    private String search      = null;

    private Category category;

    /**
     * Shown as is in search mode; set with setSearchArray before the view is created.
     */
    private JSONArray searchArray;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            // Restores the state written in onSaveInstanceState.
            category    = savedInstanceState.getParcelable(CATEGORY);
            categoryID  = savedInstanceState.getInt("categoryID", categoryID);
            map_on      = savedInstanceState.getBoolean("icon");
            title_text  = savedInstanceState.getString("title");
            isShortList = savedInstanceState.getBoolean("isShortList");


        }
     }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Store parcelable category object
        outState.putParcelable(CATEGORY, category);
        outState.putInt("categoryID", categoryID);
        outState.putBoolean("icon", map_on);
        outState.putString("title", title_text);
        outState.putBoolean("isShortList", isShortList);
    }

    @Nullable @Override public View onCreateView(final LayoutInflater inflater,
        @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yours_picks, null);
    }

    @Override public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topbar         = (LinearLayout) view.findViewById(R.id.topbar);
        title          = (TextView) view.findViewById(R.id.title);
        map            = (ImageView) view.findViewById(R.id.map);
        recyclerView   = (RecyclerView) view.findViewById(R.id.recycler_your_picks);
        recyclerView.setLayoutManager(new PreCachingLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);


        // Set the days according to date of today
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.day_group);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("E", Locale.getDefault());

        for(int i=0; i < radioGroup.getChildCount(); i++){

            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);

            // Each button is labelled with the short day name with its dots removed, starting with
            // today, and its tag holds that day's Date for the listener.
            radioButton.setText(simpleDateformat.format(calendar.getTime()).replace(".", ""));
            radioButton.setTag(calendar.getTime());

            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        // In search mode the listener is never set, so checking today's button below loads
        // nothing.
        if(search != null){
            setJSONArray(searchArray);

            radioGroup.setVisibility(View.GONE);
            setTitle("Recherche : "+search);
        }else {
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                    //Get the Date selected
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    Date selected_date = (Date) radioButton.getTag();

                    if (adapter != null)
                        adapter.reset();
                    callData(selected_date);
                }
            });
        }

        //enable today option
        RadioButton radioButtonToday = (RadioButton) radioGroup.getChildAt(0);
        // With the listener already in place, this check loads today's list at once.
        radioButtonToday.setChecked(true);


        map.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                //If the map is ON we SHOULD deal with it
                if(map_on){
                //pop the map fragment
                getChildFragmentManager().popBackStack();
                map.setImageResource(R.drawable.longlist_map);
                }else{
                //Otherwize it's simple to display a new MapFragment
                mapFragment = new MapFragment();
                //get all the datas currently set in adapter
                if(adapter != null) {
                // The map is fed the rows already loaded; with no adapter the click returns before
                // map_on flips, so the icon and state stay in step.
                mapFragment.setArray(adapter.getArray());
                addChildFragment(mapFragment);
                map.setImageResource(R.drawable.longlist_list);
                }
                else return; // no list to map yet
                }
                map_on = !map_on;
            }
        });

        // Restores the icon matching map_on after recreation.
        map.setImageResource( map_on ? R.drawable.longlist_list : R.drawable.longlist_map);
        setTitle(title_text);

        //Hide keyboard if visible
        if(getActivity() != null) {
            // getCurrentFocus can be null when no view has focus; the NullPointerException from
            // that is caught and only logged.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                if(imm != null)
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }catch(NullPointerException e){
                Log.d("DEBUG", "onViewCreated SelectionFragment: No keyboard found");
            }
        }
    }

    private void setTitle(String title_s){
        title_text = title_s;
        title.setText(title_s);
    }

    private void addChildFragment(Fragment fragment) {

        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);

        // Fragment.toString() starts with the class name followed by "{", e.g. "MapFragment{...}"
        // becomes the tag "MapFragment".
        String tag = fragment.toString();
        int pos    = tag.indexOf("{");
        tag        = tag.substring(0, pos);

        ft.add(R.id.fragment_container_map, fragment, tag);
        // Being on the back stack lets the map button remove the map with popBackStack.
        ft.addToBackStack(null);
        ft.commit();
    }

    public void setCategory( Category category ) {
        this.category = category;
        // category must be non-null, since its id is read at once.
        this.categoryID = category.getId();
    }

    public void setIsShortList( Boolean isShortList) { this.isShortList = isShortList; }

    private void setJSONArray(JSONArray array){
            adapter = new SelectionRecyclerAdapter(array, getActivity());
            // The category is shown on rows for any id above 99, which covers the short list
            // (100).
            adapter.setShowCategory(categoryID > 99);
            adapter.setIsShortList(isShortList);
        recyclerView.setAdapter(adapter);

        // Keeps an open map in step with the new list.
        if(mapFragment != null)
            mapFragment.refesh(array);

        if(!LocationUtils.isInit())
            LocationUtils.init(getActivity(), null);

        if( getActivity() != null ) {
            ((NavigationActivity) getActivity()).showProgress( false );
        }
    }

    public void setCategoryID(int id){
        this.categoryID = id;
    }

    private void callData(Date date){
        ((NavigationActivity) getActivity()).showProgress( true );

        // The short-list answer is an object whose "ret" array is pulled out by AsyncGetSelection
        // off the UI thread.
        if(categoryID == 100) {
            WebserviceList.getShortList(date, new MyJsonHTTPHandler(){
            @Override public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response){
                    super.onSuccess(statusCode, headers, response);
                    new AsyncGetSelection().execute(response);
                }
            });

            topbar.setVisibility(View.GONE);
        }
        else if(categoryID < 100){
            WebserviceList.getLongList(getActivity(), categoryID, date, new MyJsonHTTPHandler(){
                @Override public void onSuccess(final int statusCode, final Header[] headers, final JSONArray response){
                    super.onSuccess(statusCode, headers, response);
                    setJSONArray(response);
                }
            });

            // A CATEGORY notification sets only the id: the name comes from the explorer's categories.
            if( category == null && ((NavigationActivity) getActivity()).getCategories() != null )
                for( Category c : ((NavigationActivity) getActivity()).getCategories() )
                    if( c.getId() == categoryID ) category = c;

            // With no named category the title stays as it was.
            if( category != null && category.getName() != null )
            setTitle(category.getName());
        }
        else if(categoryID == ExplorerFragment.FRIENDS) {
            WebserviceList.getFriendsList(getActivity(), date, new MyJsonHTTPHandler(){
                @Override public void onSuccess(final int statusCode, final Header[] headers, final JSONArray response){
                    super.onSuccess(statusCode, headers, response);
                    setJSONArray(response);
                }
            });
            setTitle(getActivity().getResources().getString(R.string.where_friends));
        }
        else if(categoryID == ExplorerFragment.EXCLUSIVES){
            WebserviceList.getExclusives(getActivity(), date, new MyJsonHTTPHandler(){
                @Override public void onSuccess(final int statusCode, final Header[] headers, final JSONArray response){
                    super.onSuccess(statusCode, headers, response);
                    setJSONArray(response);
                }
            });
            setTitle(getActivity().getResources().getString(R.string.exclusives_offers));
        }
    }

    /**
     * Extracts the "ret" array in the background; if it is missing or not an array, null is
     * returned and passed to setJSONArray.
     */
    private class AsyncGetSelection extends AsyncTask<JSONObject, Void, JSONArray> {

        @Override protected JSONArray doInBackground(final JSONObject... params) {
            JSONArray resp = null;
            try {
                resp = params[0].getJSONArray("ret");
            }catch ( JSONException e ) {
                e.printStackTrace();
            }

            return resp;
        }

        @Override protected void onPostExecute(final JSONArray results) {
            setJSONArray(results);
        }
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setSearchArray(JSONArray searchArray) {
        this.searchArray = searchArray;
    }
}
