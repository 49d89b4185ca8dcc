/*
 * Shows the stations delivered by a StationsLoader as a list ordered nearest first, and opens
 * StationDetailActivity for a tapped row. When the activity is created, it starts loader 0 only if
 * a token is saved in preferences. It also asks LocationHelpers for location updates, and each new
 * fix recomputes the distances held by the adapter. onLogin restarts the loader with the newly
 * stored token, or empties the list when no token is stored. Location updates are removed in
 * onDestroy.
 */
package jalvitra.mobhis.mbcomuser.pfvaidebici;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Collections;
import java.util.Comparator;

import mobhis.utils.LocationHelpers;

public class StationsListFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<StationList>, LocationListener, LoginListener
{
    /**
     * Created in onCreateView; the loader, location and login callbacks all write into it.
     */
    private StationListAdapter mAdapter;

    private ListView mListView;
    private LocationManager mLocationManager;

    public static StationsListFragment newInstance()
    {
        return new StationsListFragment();
    }

    public StationsListFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_station, container, false);
        mAdapter = new StationListAdapter(getActivity());

        mListView = v.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        // Without a saved token no loader is started, so the list stays empty until onLogin
        // supplies one.
        SharedPreferences preferences = activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        String Token = preferences.getString("Token", null);
        if(Token != null)
        {
            Bundle args = new Bundle();
            args.putString("Token", Token);
            // initLoader reuses an existing loader 0, for example after a configuration change, so
            // these args only matter on first creation; onLogin uses restartLoader to apply a new
            // token.
            getLoaderManager().initLoader(0, args, this);
        }

        mLocationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);

        // The returned location is not used here; the loader computes the initial distances itself
        // and later fixes arrive through onLocationChanged.
        LocationHelpers.getCurrentLocationAndRequestUpdates(mLocationManager, 60000, 1000, this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The station goes into the Intent as an extra, which requires Station to be Parcelable or
        // Serializable.
        Station station = mAdapter.getItem(position);

        android.content.Intent intent = new android.content.Intent(getActivity(), StationDetailActivity.class);
        intent.putExtra(StationDetailActivity.ARG_STATION, station);
        startActivity(intent);
    }

    @Override
    public Loader<StationList> onCreateLoader(int id, Bundle args)
    {
        // Reads the token from the Bundle built in onActivityCreated or onLogin.
        String Token = args.getString("Token");
        return new StationsLoader(getActivity(), Token);
    }

    @Override
    public void onLoadFinished(Loader<StationList> stationListLoader, StationList stationList)
    {
        // A null result comes from a failed request; in that case the adapter keeps its previous
        // data.
        if(stationList != null)
        {
            // Nearest first.
            Collections.sort(stationList, new Comparator<Station>() {
                @Override
                public int compare(Station lhs, Station rhs) {
                    // Ascending order, e.g. distances 2.5 and 0.8 put the 0.8 station first. The
                    // sort reorders the loader's own list in place, which is the same object the
                    // loader caches and delivers again.
                    return Float.compare(lhs.getDistance(), rhs.getDistance());
                }
            });

            mAdapter.setData(stationList);
        }
    }

    @Override
    public void onLoaderReset(Loader<StationList> stationListLoader)
    {
        // The loader's data is no longer valid, so the adapter must drop its reference to it.
        mAdapter.setData(null);
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if(location != null)
        {
            // The doubles are narrowed to float to match the parameters of updateDistances.
            mAdapter.updateDistances((float) location.getLatitude(), (float) location.getLongitude());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onProviderDisabled(String provider)
    {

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
                // restartLoader discards the old loader so that a fresh StationsLoader receives
                // the new token.
                getLoaderManager().restartLoader(0, args, this);
            }
            else
                mAdapter.clear();
        }
    }
}
