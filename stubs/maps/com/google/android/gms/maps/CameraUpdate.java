// Stand-in for Google Maps' CameraUpdate: the bounds or the point and zoom it was made from.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate
{
    public final LatLngBounds bounds;
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLngBounds bounds, LatLng target, float zoom)
    {
        this.bounds = bounds;
        this.target = target;
        this.zoom = zoom;
    }
}
