// Stand-in for Google Maps' SupportMapFragment: a plain view, and a GoogleMap that draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment
{
    private GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = new View(getActivity());
        view.setBackgroundColor(0xFFB8D8B0);
        return view;
    }

    public GoogleMap getMap()
    {
        return mMap;
    }
}
