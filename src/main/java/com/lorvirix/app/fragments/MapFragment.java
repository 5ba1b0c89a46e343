package com.lorvirix.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorvirix.app.R;
import com.lorvirix.app.adapters.MapRecyclerAdapter;
import com.lorvirix.app.modeldata.Event;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The map view of a SelectionFragment list: a marker per event that has coordinates, and below it
 * a row of the same events as MapRecyclerAdapter cells. A tap on a marker brings its cell into
 * view; a tap on a cell opens the event.
 */
public class MapFragment extends Fragment {

    private JSONArray array;
    private GoogleMap googleMap;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_map);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new MapRecyclerAdapter(array, getActivity()));

        // On recreation the child fragment manager has restored the map fragment already.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_frame);
        if (supportMapFragment == null) {
            supportMapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.map_frame, supportMapFragment).commit();
        }
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // The tag is the event's position in the array, so in the cell row.
                        if (recyclerView != null && marker.getTag() != null)
                            recyclerView.smoothScrollToPosition((Integer) marker.getTag());
                        // false: the map also opens the marker's title and centres on it.
                        return false;
                    }
                });
                showMarkers();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // SelectionFragment keeps this instance after popping it and may still call refesh.
        googleMap = null;
        recyclerView = null;
    }

    /**
     * The events to show, set before the fragment is added. A null array shows nothing.
     */
    public void setArray(JSONArray array) {
        this.array = array;
    }

    /**
     * New events for the same list (another day): the cells and the markers follow.
     */
    public void refesh(JSONArray array) {
        this.array = array;

        if (recyclerView != null)
            recyclerView.setAdapter(new MapRecyclerAdapter(array, getActivity()));

        showMarkers();
    }

    private void showMarkers() {
        if (googleMap == null)
            return;

        googleMap.clear();
        if (array == null)
            return;

        LatLngBounds.Builder bounds = LatLngBounds.builder();
        int count = 0;

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null)
                continue;

            Event event = Event.buildFromJSON(object);
            // Events without a location or with coordinates that don't parse get no marker.
            if (event == null || event.getLocation() == null
                    || event.getLocation().getLatitude() == null || event.getLocation().getLongitude() == null)
                continue;

            try {
                LatLng latLng = new LatLng(Double.valueOf(event.getLocation().getLatitude()),
                        Double.valueOf(event.getLocation().getLongitude()));

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .title(event.getName())
                        .snippet(event.getLocation().getName())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinedefault));
                Marker marker = googleMap.addMarker(markerOptions);
                marker.setTag(i);

                bounds.include(latLng);
                count++;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The camera fits all the markers (padding in px around them).
        if (count > 0) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
    }
}
