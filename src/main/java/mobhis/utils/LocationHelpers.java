/*
 * Picks a current location from the last known fixes of the enabled providers, and can first
 * subscribe a listener to each of those providers.
 */
package mobhis.utils;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationHelpers
{
    // The newest last known location of the enabled providers, or null.
    public static Location getCurrentLocation(LocationManager locationManager)
    {
        Location best = null;
        for(String provider : locationManager.getProviders(true))
        {
            Location location = locationManager.getLastKnownLocation(provider);
            // Only fix times are compared, so a newer coarse fix wins over an older precise one;
            // on equal times the provider listed first stays.
            if(location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    public static Location getCurrentLocationAndRequestUpdates(LocationManager locationManager, long minTime, float minDistance, LocationListener listener)
    {
        for(String provider : locationManager.getProviders(true))
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
        return getCurrentLocation(locationManager);
    }
}
