/*
 * Fetches the station list from Constants.STATION_LIST_URL using a token, parses the JSON into
 * Station objects, and sets each station's distance from the current location. The fetched list is
 * cached in mStations. On each start, onStartLoading delivers the cached list again with fresh
 * distances, and it forces a new fetch only when nothing is cached or the content has changed. A
 * failed request yields null.
 */
package jalvitra.mobhis.mbcomuser.pfvaidebici;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobhis.parsers.JSONParser;
import mobhis.parsers.JSONParser.JSONField;
import mobhis.parsers.ParseException;
import mobhis.utils.LocationHelpers;
import mobhis.utils.WebServiceHelpers;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class StationsLoader extends AsyncTaskLoader<StationList>
{
    /**
     * Written on the background thread in loadInBackground and read on the main thread in
     * onStartLoading; callers receive this same object and may reorder it.
     */
    private StationList mStations = null;

    private String mToken = null;

    private LocationManager mLocationManager = null;
    private JSONParser<Station> mParser = null;

    public StationsLoader(Context context, String Token)
    {
        super(context);

        mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        mToken = Token;
        try
        {
            // Each JSONField pairs a Station field name with a JSON key; for example, the JSON key
            // "get_bike_number" fills mAvailableBikes.
            mParser = new JSONParser<Station>(
                Station.class,
                new JSONField("mName", "name"),
                new JSONField("mAvailableBikes", "get_bike_number"),
                new JSONField("mTotalBikes", "get_num_baias"),
                new JSONField("mLatitude", "latitude"),
                new JSONField("mLongitude", "longitude")
            );
        }
        catch(ParseException ex)
        {
            // A parser that cannot be built leaves mParser null.
            mParser = null;
        }
    }

    @Override
    public StationList loadInBackground()
    {
        // The result is stored before it is returned so onStartLoading can deliver it again
        // without a network call; a null result makes the next start fetch again.
        mStations = getResponse(Constants.STATION_LIST_URL);

        updateDistances();

        return mStations;
    }

    @Override
    protected void onStartLoading()
    {
        if(mStations != null)
        {
            updateDistances();

            deliverResult(mStations);
        }

        // Both branches can run on the same start: the cached list is shown at once while a fresh
        // one loads.
        if(takeContentChanged() || mStations == null)
        {
            forceLoad();
        }
    }

    private static List<Station> createDummyStations()
    {
        ArrayList<Station> list = new ArrayList<Station>();

        list.add(new Station("Estação 1", 15, 10) {{ setLatitude(-24.937959); setLongitude(-53.457408); }});
        list.add(new Station("Estação 2", 10, 8) {{ setLatitude(-24.947765); setLongitude(-53.463760); }});
        list.add(new Station("Estação 3", 20, 17) {{ setLatitude(-24.953018); setLongitude(-53.465734); }});
        list.add(new Station("Estação 4", 12, 4) {{ setLatitude(-24.943251); setLongitude(-53.482042); }});
        list.add(new Station("Estação 5", 10, 5) {{ setLatitude(-24.957259); setLongitude(-53.468867); }});

        return list;
    }

    private StationList getResponse(String url)
    {
        StationList stationList = null;
        try
        {
            // A null stream skips parsing and the method returns null.
            InputStream in = WebServiceHelpers.get(url, mToken);

            if(in != null)
            {
                // The list is created before parsing, so if parseList throws, the exception is
                // logged and the partly filled list is still returned.
                stationList = new StationList();
                try
                {
                    mParser.parseList(in, false, stationList);
                }
                finally
                {
                    // The finally block closes the stream even when parsing throws.
                    in.close();
                }
            }
        }
        catch(ClientProtocolException ex)
        {
            Log.d("WebServices", "Protocol Erro " + ex.getMessage());
        }
        catch(IOException ex)
        {
            Log.d("WebServices", "IO Erro " + ex.getMessage());
        }
        catch(JSONException ex)
        {
            Log.d("WebServices", "JSON Erro " + ex.getMessage());
        }
        catch(ParseException ex)
        {
            Log.d("WebServices", "Parse Erro " + ex.getMessage());
        }

        return stationList;
    }

    private void updateDistances()
    {
        if(mStations != null)
        {
            // Distances are taken from the current location at the time of the call, both after a
            // fetch and on every redelivery.
            Location location = LocationHelpers.getCurrentLocation(mLocationManager);

            if(location != null)
            {
                mStations.updateDistances((float) location.getLatitude(), (float) location.getLongitude());
            }
            else
            {
                // With no fix, each station is marked invalid so that no distance from an earlier
                // fix remains.
                for(Station station : mStations)
                {
                    if(station != null)
                        station.setInvalidDistance();
                }
            }
        }
    }
}
