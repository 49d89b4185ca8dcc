// Stand-in for Google Maps' Marker: its options, visibility and place on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker
{
    private MarkerOptions mOptions;
    private List<Marker> mMapMarkers;
    private boolean mVisible = true;

    /**
     * Unlike Google Maps, where markers come only from GoogleMap.addMarker, this stub's Marker has
     * a public constructor.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers)
    {
        mOptions = options;
        mMapMarkers = mapMarkers;
    }

    public MarkerOptions getOptions()
    {
        return mOptions;
    }

    public boolean isVisible()
    {
        return mVisible;
    }

    public void setVisible(boolean visible)
    {
        mVisible = visible;
    }

    public void setPosition(LatLng position)
    {
        mOptions.position(position);
    }

    public void remove()
    {
        mMapMarkers.remove(this);
    }
}
