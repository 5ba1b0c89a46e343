// Stand-in for Google Maps' GoogleMap: keeps its markers, camera and listeners; draws no tiles.
// Tests can read the markers and the camera and click a marker.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Owner {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private CameraUpdate lastCameraUpdate;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
    }

    public void moveCamera(CameraUpdate update) {
        lastCameraUpdate = update;
        LatLng target = update.getTarget() != null ? update.getTarget() : cameraPosition.target;
        float zoom = cameraPosition.zoom;
        if (update.getZoom() != null) {
            zoom = update.getZoom();
        } else if (update.getBounds() != null) {
            zoom = zoomToFit(update.getBounds());
        }
        cameraPosition = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    // The zoom at which the larger side of the box spans the world's 360 degrees halved per level.
    private static float zoomToFit(LatLngBounds bounds) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        if (span <= 0) {
            return MAX_ZOOM;
        }
        return (float) (Math.log(360.0 / span) / Math.log(2));
    }

    /** Tests only: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkersForTests() {
        return new ArrayList<>(markers);
    }

    /** Tests only: the last moveCamera/animateCamera argument, null if none. */
    public CameraUpdate getLastCameraUpdateForTests() {
        return lastCameraUpdate;
    }

    /**
     * Tests only: a tap on a marker. The listener runs; when there is none or it returns false,
     * the marker's info window opens and the camera centres on it (the map's default).
     */
    public boolean clickMarkerForTests(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return false;
    }

    /** Tests only: a tap on a marker's info window. */
    public void clickInfoWindowForTests(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Tests only: a tap on the map away from markers. */
    public void clickMapForTests(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }
}
