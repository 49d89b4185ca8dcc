// Stand-in for Google Maps' BitmapDescriptor: the resource it was made from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor
{
    public final int resourceId;

    BitmapDescriptor(int resourceId)
    {
        this.resourceId = resourceId;
    }
}
