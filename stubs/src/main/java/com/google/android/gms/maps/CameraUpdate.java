// Stand-in for Google Maps' CameraUpdate: a camera move (a target and/or zoom, or a box to fit).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The point to look at: the given one, or the centre of the box; null for a zoom only. */
    public LatLng getTarget() {
        if (target == null && bounds != null) {
            return bounds.getCenter();
        }
        return target;
    }

    public Float getZoom() {
        return zoom;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getPadding() {
        return padding;
    }
}
