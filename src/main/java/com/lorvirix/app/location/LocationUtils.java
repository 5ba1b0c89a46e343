package com.lorvirix.app.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Static, app-wide holder of the best location fix seen so far. Every caller shares the same
 * listener and manager.
 */
public class LocationUtils {

    public static final int MY_PERMISSIONS_REQUEST_POSITION = 248;

    public static final String LATITUDE =   "LATITUDE";
    public static final String LONGITUDE =  "LONGITUDE";

    private static LocationListener locationListener;
    private static LocationManager locationManager;
    private static Location lastBestLocation = null;

    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int ONE_MINUTE = 1000 * 60 ;

    private static boolean isPermitted = false;
    private static boolean isFine = false;
    private static boolean isStart = false;
    private static boolean isInit = false;

    /**
     * The context must be an Activity when neither location permission is granted, because it is
     * cast for the permission request. isPermitted is set only here, so start() does nothing until
     * init runs again with permission granted.
     */
    public static void init(Context context, Location lastBestLocation){
        LocationUtils.lastBestLocation = lastBestLocation;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                makeUseOfNewLocation(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
        };
        isInit = true;
        isFine = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (isFine || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            isPermitted = true;
            start();
        } else {
            // Only coarse location is requested. Request code 248 identifies the reply in the
            // activity's permission callback.
            ActivityCompat.requestPermissions((Activity) context, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }, MY_PERMISSIONS_REQUEST_POSITION);
        }
    }

    /**
     * The stored fix is replaced only when isBetterLocation accepts the new one.
     */
    private static void makeUseOfNewLocation(Location location) {
        if (isBetterLocation(location, lastBestLocation)) {
            lastBestLocation = location;
        }
    }

    public static boolean isStarted(){
        return isStart;
    }

    public static void start(){
        if(isPermitted) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // minTime 0 and minDistance 0 deliver every update. The network provider is used
                // only when it is enabled, and GPS only with the fine location permission.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }

            if (isFine)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            isStart = true;
        }
    }

    public static void stop(){
        if(isPermitted) {
            locationManager.removeUpdates(locationListener);
            isStart = false;
        }
    }

    public static Location getLastBestLocation(){
        return lastBestLocation;
    }

    /**
     * location must be non-null. Times are in ms, so TWO_MINUTES is 120000. Example: a fix 90 s
     * newer, 150 m less accurate, from the same provider is accepted; at 250 m less accurate it is
     * rejected.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean result = false;

        if (currentBestLocation == null) {
            // A new location is always better than no location
            result = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                result = true;
                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                result = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;

                // Threshold in metres of accuracy radius: more than 200 worse is never accepted
                // unless the fix is over two minutes newer.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    result = true;
                } else if (isNewer && !isLessAccurate) {
                    result = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    result = true;
                }
            }
        }
        return result;
    }

    private static boolean isSameProvider(String provider1, String provider2) {
        // Null-safe comparison: two null providers count as the same.
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }

    public static boolean isInit() {
        return isInit;
    }
}
