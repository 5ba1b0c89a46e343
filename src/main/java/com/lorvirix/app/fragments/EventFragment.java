/*
 * Shows one event and lets the user join it. When the view is created, the fragment wires its
 * views and listeners, requests the map asynchronously and fetches the event whose id is in
 * event_id; so setEvent_id must be called before the view is created, unless the id is restored
 * from saved state. The JSON reply is parsed off the main thread by AsyncGetEvent, and showData
 * then fills the texts, price block, participant list, map and participation button. The button's
 * listener branches on whether the current user is already in, holds a ticket, and the event's
 * ticketing mode, and it can call the web service, open the booking screen or a Facebook share
 * first.
 */
package com.lorvirix.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.adapters.UsersRecyclerAdapter;
import com.lorvirix.app.modeldata.Event;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceEvent;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFragment extends Fragment {

    /**
     * Header height in pixels used by the scroll fade. It starts at 300 so fading works before the
     * image is measured, and showData replaces it with the real height after layout.
     */
    private int image_height=300;
    /**
     * Bundle key under which event_id is saved and restored across recreation.
     */
    private static String EVENTID="EVENTID";
    private TextView title,whattoGet,price,description;
    private TextView tv_date,map_distance,map_name,map_address;
	private RecyclerView recyclerView;
	private LinearLayout ll_price;
	/**
	 * event_id selects which event is fetched and is sent to the join calls; fromUserId is only
	 * handed on to the participant adapter.
	 */
	private int event_id,fromUserId;
	/**
	 * Stays null until AsyncGetEvent delivers a parsed event, which is why the share and join
	 * listeners return early on null.
	 */
	private Event event;
	private UsersRecyclerAdapter adapter;
	/**
	 * The same list object is held by the adapter, so refreshProfiles can insert into it and just
	 * notify the adapter.
	 */
	private List<Profile> profiles;
	private ImageView background;
	/**
	 * Set only in onMapReady; showData draws the marker and camera on it.
	 */
	private GoogleMap googleMap;
	private Button button;
	private ScrollView scrollView;
	
	/*************************************************************************************************************
	* override methods														      								 *
	*************************************************************************************************************/
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the id comes back from the bundle; on first creation it must already have
		// been set through setEvent_id.
		if(savedInstanceState!=null){
			event_id=savedInstanceState.getInt(EVENTID);


			EventFragment.hideSoftKeyboard(getActivity());
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_event, null);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((NavigationActivity)getActivity()).showProgress(true);
        
        background=(ImageView)view.findViewById(R.id.image_background);

        title=(TextView)view.findViewById(R.id.title);
        whattoGet=(TextView)view.findViewById(R.id.whattoget);
        price=(TextView)view.findViewById(R.id.price);
        ll_price=(LinearLayout)view.findViewById(R.id.frame_price);

        description=(TextView)view.findViewById(R.id.description);
        // Tapping the short description opens the full text in DescriptionFragment.
        description.setOnClickListener(clickListener);

        tv_date=(TextView)view.findViewById(R.id.date);
        map_address=(TextView)view.findViewById(R.id.map_address);
        map_distance=(TextView)view.findViewById(R.id.map_distance);
        map_name=(TextView)view.findViewById(R.id.map_name);
        recyclerView=(RecyclerView)view.findViewById(R.id.friend_recycler);

        FrameLayout click_plus=(FrameLayout)view.findViewById(R.id.click_plus);
        click_plus.setOnClickListener(clickListener);

        ImageView share=(ImageView)view.findViewById(R.id.share);
        scrollView=(ScrollView)view.findViewById(R.id.scroll);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Alpha falls linearly from 1 to 0 over the image height: with image_height 300,
                // scrollY 150 gives 0.5, and scrollY 450 gives -0.5, which is clamped to 0.
                int scrollY = scrollView.getScrollY();
                float alpha = (float) (image_height-scrollY)/image_height;
                if(alpha<0)
                    alpha=0;
                background.setAlpha(alpha);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to share before the event has loaded.
                if(event==null)
                    return;
                ShareFragment shareFragment = new ShareFragment();
                shareFragment.setUrl(event.buildShareUrl());
                shareFragment.setInfos(event.getName());
                shareFragment.setType(ShareFragment.TYPE_EVENT);

                ((NavigationActivity)getActivity()).addFadeInFragment(shareFragment, false);
            }
        });

        LinearLayout ll_path=(LinearLayout)view.findViewById(R.id.ask_path);
        LinearLayout ll_transport=(LinearLayout)view.findViewById(R.id.ask_transport);
        // Both rows share one listener, which tells them apart by view id.
        ll_path.setOnClickListener(onAskClickListener);
        ll_transport.setOnClickListener(onAskClickListener);

        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReadyCallback stores it in googleMap.
        mapFragment.getMapAsync(onMapReadyCallback);

        // Taps on the map view are not handled as clicks, so the map acts only as a static
        // preview.
        mapFragment.getView().setClickable(false);

        // Button
        button=(Button)view.findViewById(R.id.im_in);
        button.setOnClickListener(validateClickListener);

        // Only success is overridden here. It hides the spinner only if the fragment is still
        // attached, then hands the raw JSON to a background parse.
        WebserviceEvent.getActivity(event_id,new MyJsonHTTPHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if(getActivity()!=null){
                    ((NavigationActivity)getActivity()).showProgress(false);
                }

                // A fresh task is needed for each reply because an AsyncTask instance can be
                // executed only once.
                AsyncGetEvent getEvent=new AsyncGetEvent();
                getEvent.execute(response);

            }
        });

    }

	/*************************************************************************************************************
	* private methods														      								 *
	*************************************************************************************************************/

	private void unsetImin(boolean myProfile){
		// Removing the listener makes further taps do nothing, and the white background marks the
		// button as settled. With myProfile true, the current user is also prepended to the
		// participant list.
		button.setOnClickListener(null);
		button.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

		if(myProfile){
			refreshProfiles();
		}
	}

	/*************************************************************************************************************
	* public methods														      								 *
	*************************************************************************************************************/
	
	public void setEvent_id(int event_id){
		this.event_id=event_id;
	}
	public void setFromUserId(int fromUserId){
		this.fromUserId=fromUserId;
	}
	/**
	 * Fills every view from the loaded event and stores it in the event field that the listeners
	 * read. It runs on the main thread from onPostExecute.
	 */
	private void showData(Event event){
		this.event=event;
		
		Picasso.with(getActivity())
				.load(event.getPhoto())
				.fit()
				.centerCrop()
				.into(background);

        // The real image height is known only after layout, so it is read once in this listener,
        // which then unregisters itself.
        background.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                image_height=background.getHeight();
                background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

		title.setText(event.getName());
		// The description may contain HTML markup, which Html.fromHtml renders as styled text.
		description.setText(Html.fromHtml(event.getDescription()));
		
		map_name.setText(event.getLocation().getName());
		map_distance.setText(String.format("%s Km",event.buildDistance()));
		map_address.setText(event.buildAddress());
		
		tv_date.setText(event.buildDate());
		
		// A paid event shows what the price covers and the amount, so a price of 15 shows "15 €".
		// Otherwise a FREE event shows the free-pass string in both fields. In any other case the
		// price block keeps the visibility set in the layout.
		if(event.getPrice()>0){
			ll_price.setVisibility(View.VISIBLE);
			whattoGet.setText(event.getWhat_in_price());
			price.setText(String.format("%d €",event.getPrice()));
		}
		else if(event.getUserVsActivity() == Event.FREE){
			ll_price.setVisibility(View.VISIBLE);
			whattoGet.setText(R.string.free_pass);
			price.setText(R.string.free_pass);
		}
		
		
		// Persons
		profiles = event.getProfiles();
		// The adapter receives the event as well as the list so that it can act on rows for this
		// event.
		adapter = new UsersRecyclerAdapter(profiles,getActivity(),event);
		adapter.setUserFrom(fromUserId);
		// Participants scroll horizontally in a single row.
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
		recyclerView.setHasFixedSize(true);
	    recyclerView.setAdapter(adapter);
	    
		// Map
		if(event.getLocation().getLatitude()!=null && event.getLocation().getLongitude()!=null){
			// The camera bounds extend rayon degrees each side of the point: for latitude 48.85
			// they run from 48.849 to 48.851, with 1 px of padding.
			double rayon = 0.001;
			// A coordinate that does not parse as a double, or any map error, is swallowed here;
			// the map then keeps its default view with no marker.
			try{
				double lat = Double.valueOf(event.getLocation().getLatitude());
				double lng = Double.valueOf(event.getLocation().getLongitude());

				LatLng latLng = new LatLng(lat,lng);
				LatLng southWest =new LatLng(lat-rayon, lng-rayon);
				LatLng northEast =new LatLng(lat+rayon, lng+rayon);

				MarkerOptions markerOptions = new MarkerOptions().position(latLng);
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinedefault));
				if(markerOptions!=null){
					googleMap.getUiSettings().setMapToolbarEnabled(true);
					googleMap.addMarker(markerOptions).showInfoWindow();
				}
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southWest, northEast), 1));
			}catch(Exception e){

			}
		}
		
		// Button
		if(event.getMe().isIn() && event.getMe().isTicket()){

			// With a ticket, FREE, IMIN and CONT lock the button. BOOK stays active while places
			// are left, so the user can book again.
			if(event.getUserVsActivity() == Event.FREE){
				unsetImin(false);
				button.setText("Invité(e)");
			}
			else if(event.getUserVsActivity() == Event.IMIN){
				unsetImin(false);
				button.setText("Je participe");
			}
			else if(event.getUserVsActivity() == Event.BOOK){
				if(event.getNumber_left()>0)
				button.setText("Réservez");
				else{
					unsetImin(false);
					button.setText("Je participe");
				}
			}
			else if(event.getUserVsActivity() == Event.CONT){
				unsetImin(false);
				if(event.getButton_text_after()!=null)
					button.setText(event.getButton_text_after());
			}
		}
		else if(event.getMe().isIn() && !event.getMe().isTicket())
		{
			// Already in but without a ticket, a FREE event keeps the button active as "Free
			// Pass", so a tap leads to the share-then-claim flow.
			if(event.getUserVsActivity() == Event.FREE){
				button.setText("Free Pass");
			}
			else if(event.getUserVsActivity() == Event.IMIN){
				unsetImin(false);
				button.setText("Je participe");
			}
			else if(event.getUserVsActivity() == Event.BOOK){
				if(event.getNumber_left()>0)
					button.setText("Réservez");
				else{
					unsetImin(false);
					button.setText("Je participe");
				}
			}
			else if(event.getUserVsActivity() == Event.CONT){
				unsetImin(false);
				if(event.getButton_text_after()!=null)
					button.setText(event.getButton_text_after());
			}
		}
		else if(!event.getMe().isIn() && !event.getMe().isTicket())
		{
			// When the user is not in, only labels are set and the button stays active. For IMIN,
			// a null or empty button_text_before falls back to the default label.
			if(event.getUserVsActivity() == Event.FREE){
				button.setText("Free Pass");
			}
			else if(event.getUserVsActivity() == Event.IMIN){
				if(event.getButton_text_before()!=null){
					if(event.getButton_text_before().equals("")){
						button.setText("J'embarque");
					}else{	
						button.setText(event.getButton_text_before());
					}
				}else{
					button.setText("J'embarque");
				}
			}
			else if(event.getUserVsActivity() == Event.BOOK){
				button.setText("Réserver");
			}
			if(event.getUserVsActivity() == Event.CONT){
				button.setText("Compétition");
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id is saved; the event itself is fetched again after recreation.
		outState.putInt(EVENTID,event_id);
	}
	
	/**************************************************************************************************************
	 * Listeners																									*
	 **************************************************************************************************************/
	private View.OnClickListener onAskClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String url=null;
			// The directions link puts latitude and longitude in endcoord, with the comma
			// URL-encoded as %2C. The transport link is fixed.
			switch (view.getId()){
				case R.id.ask_path:
					url="http://citymapper.com/directions?endcoord="+event.getLocation().getLatitude()+"%2C"+event.getLocation().getLongitude();
					break;
				case R.id.ask_transport:
					url="https://m.uber.com/ul/?action=setPickup";
					break;
			}

			// ACTION_VIEW lets the system pick a browser or an app that handles the URL.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			startActivity(browserIntent);
		}
	};


	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If the event is not loaded yet, the fragment is opened without any text.
			DescriptionFragment fragment=new DescriptionFragment();
			if(event!=null)
			fragment.setText(event.getDescription());
			((NavigationActivity)getActivity()).addFadeInFragment(fragment,false);
		}
	};
	
	private View.OnClickListener validateClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Nothing to join before the event has loaded.
			if(event==null)
				return;

			/*
		    * Si déjà inscrit à l'activité
		    */
			if(event.getMe().isIn()){
				/*
				* Si Ticketing Book
				*/
				if(event.getUserVsActivity()==Event.BOOK){
					/*
					 * si jauge non dépassée
					 */
					if(event.getNumber_left()>0){
						// book
						BookFragment bookFragment=new BookFragment();
						bookFragment.setEvent(event);
						((NavigationActivity)getActivity()).addFadeInFragment(bookFragment, false);
					}
					else{
						// im in
						button.setText("Je participe");
						unsetImin(true);
					}
				}
				
				/*
				* Si pas encore de ticket
				*/
				else if(!event.getMe().isTicket()){
						
						// The share result is delivered through the activity's callbackManager.
						// Only a successful share triggers the free-pass request; a cancel changes
						// nothing, and an error is only logged.
						ShareDialog shareDialog = new ShareDialog(getActivity());
						shareDialog.registerCallback(
						    ((NavigationActivity)getActivity()).callbackManager,
						    new FacebookCallback<Sharer.Result>() {
						        @Override
						        public void onSuccess(Sharer.Result result) {
						            
						        	// If the server grants the free pass, the button is locked as
						        	// invited and the user is added to the list; a failure is
						        	// reported as the free-pass quota being used up.
						        	WebserviceEvent.freeActivity(event_id,new MyJsonHTTPHandler(){
						        		@Override
						        		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						        			super.onSuccess(statusCode, headers, response);
						        			unsetImin(true);
						        			button.setText("Invité(e)");
						        			getActivity().setProgressBarVisibility(false);
						        		}
						        		@Override
						        		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						        			super.onFailure(statusCode, headers, responseString, throwable);
						        			
						        			new AlertDialog.Builder(getContext())
									        .setTitle("LorviRix")
									        .setMessage("Ooops ! le quota de free pass vient de s’écouler")
									        .setIcon(android.R.drawable.ic_dialog_alert)
									        .show();
						        		}
						        	});
						        	
						        }
						        @Override
						        public void onCancel() {}
						        @Override
						        public void onError(FacebookException error) {
						        	Log.d("fb error",error.toString());
						        }
						    });

						// The shared link carries the event name, its photo and the URL from
						// buildFBUrl.
						ShareLinkContent linkContent = new ShareLinkContent.Builder()
						        .setContentTitle(event.getName())
						        .setImageUrl(Uri.parse(event.getPhoto()))
						        .setContentUrl(Uri.parse(event.buildFBUrl()))
						        .build();

						shareDialog.show(linkContent);
				}
				
				
			}
			/*
		    * Pas encore inscrit à l'activité
		    */
			else{
				
				/*
				 * Si Ticketing OK 
				 */
				if(event.getUserVsActivity() == Event.FREE){

					// Not yet in and FREE: the same share-then-claim flow as for a user who is in
					// without a ticket.
					ShareDialog shareDialog = new ShareDialog(getActivity());
					shareDialog.registerCallback(
					    ((NavigationActivity)getActivity()).callbackManager,
					    new FacebookCallback<Sharer.Result>() {
					        @Override
					        public void onSuccess(Sharer.Result result) {
					            WebserviceEvent.freeActivity(event_id,new MyJsonHTTPHandler(){
					        		@Override
					        		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					        			super.onSuccess(statusCode, headers, response);
					        			unsetImin(true);
					        			button.setText("Invité(e)");
					        			getActivity().setProgressBarVisibility(false);
					        		}
					        		@Override
					        		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					        			super.onFailure(statusCode, headers, responseString, throwable);
					        			
					        			new AlertDialog.Builder(getContext())
								        .setTitle("LorviRix")
								        .setMessage("Ooops ! le quota de free pass vient de s’écouler")
								        .setIcon(android.R.drawable.ic_dialog_alert)
								        .show();
					        		}
					        	});
					        }
					        @Override
					        public void onCancel() {}
					        @Override
					        public void onError(FacebookException error) {
					        	Log.d("fb error",error.toString());
					        }
					    });

					ShareLinkContent linkContent = new ShareLinkContent.Builder()
					        .setContentTitle(event.getName())
					        .setImageUrl(Uri.parse(event.getPhoto()))
					        .setContentUrl(Uri.parse(event.buildFBUrl()))
					        .build();

					shareDialog.show(linkContent);
				}
				
				/*
				 * Si Ticketing I M IN
				 */
				else if(event.getUserVsActivity() == Event.IMIN){
					// Joining is confirmed only in onFailure, as the comment below explains.
					// onSuccess only calls the parent, so the button is left unchanged on that
					// path.
					WebserviceEvent.acceptActivity(event_id,new MyJsonHTTPHandler(){
		        		@Override
		        		public void onSuccess(int statusCode, Header[] headers, String response) {
		        			super.onSuccess(statusCode, headers, response);
		        		}
		        		@Override
		        		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		        			super.onFailure(statusCode, headers, responseString, throwable);
		        			// The server's plain "OK" arrives here; any other answer is a refusal.
		        			if(responseString!=null && responseString.contains("OK")){
		        				unsetImin(true);
		        				button.setText("Je participe");
		        			}
		        		}
		        	});
				}
				
				/*
				 * Si Ticketing Book
				 */
				else if(event.getUserVsActivity() == Event.BOOK){
					// book
					BookFragment bookFragment=new BookFragment();
					bookFragment.setEvent(event);
					((NavigationActivity)getActivity()).addFadeInFragment(bookFragment, false);
				}
				
				/*
				 * Si Ticketing Competition
				 */
				else if(event.getUserVsActivity()==Event.CONT){
					// Compétition
					WebserviceEvent.acceptActivity(event_id,new MyJsonHTTPHandler(){
		        		@Override
		        		public void onSuccess(int statusCode, Header[] headers, String response) {
		        			super.onSuccess(statusCode, headers, response);
		        		}
		        		@Override
		        		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		        			super.onFailure(statusCode, headers, responseString, throwable);
		        			/*if web service falls...
		        			 * ... but competition ok !*/
		        			if(responseString!=null && responseString.contains("OK")){
		        				unsetImin(true);
		        				if(event.getButton_text_after()!=null)
		        					button.setText(event.getButton_text_after());
		        			}
		        		}
		        	});
				}
			}
		}
	};

	/**
	 * Puts the current user first in the shared list and redraws the whole adapter. This requires
	 * showData to have run, because it creates profiles and adapter.
	 */
	public void refreshProfiles(){
		profiles.add(0,((LBGApplication)getActivity().getApplication()).getCurrentUser());
		adapter.notifyDataSetChanged();
	}
	
	private OnMapReadyCallback onMapReadyCallback=new OnMapReadyCallback() {
		@Override
		public void onMapReady(GoogleMap map) {
			// Kept so that showData can add the marker and move the camera once the event arrives.
			googleMap=map;
			UiSettings mUiSettings = map.getUiSettings();		    
			// All gestures are off so the map stays on the bounds chosen in showData; only the map
			// toolbar remains.
			mUiSettings.setScrollGesturesEnabled(false);
			mUiSettings.setZoomGesturesEnabled(false);
			mUiSettings.setTiltGesturesEnabled(false);
			mUiSettings.setRotateGesturesEnabled(false);
			mUiSettings.setMapToolbarEnabled(true);
			}
	};
	
	private class AsyncGetEvent extends AsyncTask<JSONObject,Void,Event>{
		@Override
		protected Event doInBackground(JSONObject... response) {
			// Expects a reply shaped like {"ret":[{...}]} and parses only the first element. A
			// JSONException leaves event null, and the screen is then closed.
			Event event=null;
			try{
				JSONArray array = response[0].getJSONArray("ret");
				event=Event.buildFromJSON(array.getJSONObject(0));
			}catch(JSONException e){}
			return event;
		}
		@Override
		protected void onPostExecute(Event result) {
			// The reply can come back after the screen was closed.
			if(getActivity()==null || getView()==null)
				return;
			// A null result means the reply could not be parsed, so this fragment is popped off
			// the back stack.
			if(result!=null){
				showData(result);
			}
			else{
				getFragmentManager().popBackStack();
			}
		}
	}
	/**
	 * The keyboard is hidden through the focused view's window token. With no focused view, or no
	 * activity, nothing happens.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if(activity!=null){
		    InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		    if(inputMethodManager!=null && activity.getCurrentFocus()!=null)
		    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
}
