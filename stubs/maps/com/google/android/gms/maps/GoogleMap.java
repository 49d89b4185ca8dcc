// Stand-in for Google Maps' GoogleMap: keeps its markers and the last camera update.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    private List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraUpdate mCameraUpdate;

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update)
    {
        // Only stores the update; Google Maps would animate the camera.
        mCameraUpdate = update;
    }

    public List<Marker> getMarkers()
    {
        return mMarkers;
    }

    public CameraUpdate getCameraUpdate()
    {
        return mCameraUpdate;
    }
}
