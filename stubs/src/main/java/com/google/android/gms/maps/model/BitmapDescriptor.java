// Stand-in for Google Maps' BitmapDescriptor: a marker image, the drawable id given to fromResource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
