/*
 * Shows the stations from a StationsLoader as markers on a map, together with a marker for the
 * device position. When the activity is created, it starts loader 0 if a token is saved, then
 * looks up the child map fragment. Location updates are requested and the position marker placed
 * only when that map fragment is found. Each finished load replaces the station markers and moves
 * the camera to fit them. Provider status changes hide or show the position marker, and onLogin
 * reloads with the current token or clears the markers.
 */
package jalvitra.mobhis.mbcomuser.pfvaidebici;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import mobhis.utils.LocationHelpers;

public class StationsMapFragment extends Fragment implements LoaderManager.LoaderCallbacks<StationList>, LocationListener, LoginListener
{
    private GoogleMap mMap;
    /**
     * Tracks the station markers so each new load can remove the previous ones; it receives the
     * map in setUpMapIfNeeded.
     */
    private MarkersList mStationsMarkers = new MarkersList();

    private LocationManager mLocationManager;
    /**
     * Created on the first known location and only moved after that.
     */
    private Marker mCurrentLocationMarker = null;

    public static StationsMapFragment newInstance()
    {
        return new StationsMapFragment();
    }

    public StationsMapFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_stations_map, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        // Without a saved token no loader starts and the map shows no stations until onLogin.
        SharedPreferences preferences = activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        String Token = preferences.getString("Token", null);
        if(Token != null)
        {
            Bundle args = new Bundle();
            args.putString("Token", Token);
            // onLoadFinished draws nothing while mMap is null.
            getLoaderManager().initLoader(0, args, this);
        }

        setUpMapIfNeeded();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // mLocationManager is set only when the map fragment was found, hence the null check.
        if(mLocationManager != null)
            mLocationManager.removeUpdates(this);
    }

    private void setUpMapIfNeeded()
    {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null)
        {
            // Try to obtain the map from the SupportMapFragment.
            Fragment fragment = this.getChildFragmentManager().findFragmentById(R.id.map);

            // instanceof also rejects a null result when no fragment has the map id.
            if(fragment instanceof  SupportMapFragment)
            {
                SupportMapFragment mapFragment = (SupportMapFragment) fragment;
                // getMap can return null; the mMap null checks elsewhere cover that case.
                mMap = mapFragment.getMap();
                mStationsMarkers.setMap(mMap);

                mLocationManager = (LocationManager)this.getActivity().getSystemService(Context.LOCATION_SERVICE);
                // The returned location, possibly null, places the position marker at once instead
                // of waiting for the first update.
                Location location = LocationHelpers.getCurrentLocationAndRequestUpdates(mLocationManager, 60000, 1000, this);

                this.updateLocationMarker(location);
            }
        }
    }

    @Override
    public Loader<StationList> onCreateLoader(int id, Bundle args)
    {
        return new StationsLoader(getActivity(), args.getString("Token"));
    }

    @Override
    public void onLoadFinished(Loader<StationList> stationLoader, StationList data)
    {
        // A null or empty result keeps the existing markers and camera.
        if(mMap != null && data != null && data.size() != 0)
        {
            mStationsMarkers.clearMarkers();

            // The infinities make the first station set both the minimum and the maximum.
            double latMin = Double.POSITIVE_INFINITY;
            double latMax = Double.NEGATIVE_INFINITY;
            double lonMin = Double.POSITIVE_INFINITY;
            double lonMax = Double.NEGATIVE_INFINITY;

            for(Station station : data)
            {
                String stationName = station.getName();

                double latitude = station.getLatitude();
                double longitude = station.getLongitude();

                LatLng stationLocation = new LatLng(latitude, longitude);

                mStationsMarkers.addMarker(new MarkerOptions().position(stationLocation).title(stationName));

                latMin = Math.min(latMin, latitude);
                latMax = Math.max(latMax, latitude);
                lonMin = Math.min(lonMin, longitude);
                lonMax = Math.max(lonMax, longitude);
            }

            // Bounds are used only when the stations differ in both latitude and longitude; a
            // single station, or stations sharing one latitude, takes the zoom branch centred on
            // (latMin, lonMin).
            if(latMin != latMax && lonMin != lonMax)
            {
                LatLng min = new LatLng(latMin, lonMin);
                LatLng max = new LatLng(latMax, lonMax);

                LatLngBounds bounds = new LatLngBounds(min, max);

                // This overload takes an explicit 300 by 300 pixel size and 100 pixels of padding,
                // so it does not depend on the map view having been laid out.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300, 300, 100));
            }
            else
            {
                LatLng location = new LatLng(latMin, lonMin);

                // Zoom level 15 frames a single point.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<StationList> stationLoader)
    {
        // The markers belong to data that is no longer valid.
        mStationsMarkers.clearMarkers();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if(mMap != null)
        {
            if(location != null)
            {
                this.updateLocationMarker(location);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        if(this.mCurrentLocationMarker != null)
        {
            // Status values other than these three leave the marker's visibility unchanged.
            switch(status)
            {
                case LocationProvider.OUT_OF_SERVICE:
                    this.mCurrentLocationMarker.setVisible(false);
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    this.mCurrentLocationMarker.setVisible(false);
                    break;
                case LocationProvider.AVAILABLE:
                    this.mCurrentLocationMarker.setVisible(true);
                    break;
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        if(this.mCurrentLocationMarker != null)
            this.mCurrentLocationMarker.setVisible(true);
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        if(this.mCurrentLocationMarker != null)
            this.mCurrentLocationMarker.setVisible(false);
    }

    private void updateLocationMarker(Location location)
    {
        // The map may be unavailable, e.g. without Google Play services.
        if(location != null && mMap != null)
        {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

            if(mCurrentLocationMarker == null)
            {
                // A flat marker lies against the map surface and rotates with it; bike_icon is
                // used as its image.
                mCurrentLocationMarker = mMap.addMarker
                (
                        new MarkerOptions()
                                .flat(true)
                                .position(position)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_icon))
                );
            }

            // On the first location this sets the same position the marker was just created with.
            mCurrentLocationMarker.setPosition(position);
        }
    }

    @Override
    public void onLogin()
    {
        // getActivity is null while the fragment is detached, and then the login notification is
        // ignored.
        Activity activity = getActivity();

        if(activity != null)
        {
            SharedPreferences preferences = activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            String Token = preferences.getString("Token", null);
            if(Token != null)
            {
                Bundle args = new Bundle();
                args.putString("Token", Token);
                // restartLoader replaces the old loader so the new token reaches a fresh
                // StationsLoader.
                getLoaderManager().restartLoader(0, args, this);
            }
            else
                mStationsMarkers.clearMarkers();
        }
    }
}
