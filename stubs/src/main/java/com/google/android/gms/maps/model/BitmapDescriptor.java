// Stand-in for Google Maps' BitmapDescriptor: a marker image (a drawable id, or the default pin).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The drawable id given to fromResource; 0 for a default marker. */
    public int getResourceId() {
        return resourceId;
    }

    public float getHue() {
        return hue;
    }
}
