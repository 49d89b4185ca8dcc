/*
 * Serializable station record holding a name, bike counts, a position and a distance in metres
 * from the last point given to updateDistance. The distance starts at -1 and setInvalidDistance
 * puts it back there, which StationListAdapter shows as an empty string.
 */
package jalvitra.mobhis.mbcomuser.pfvaidebici;

import android.location.Location;

import java.io.Serializable;

public class Station implements Serializable
{
    private String mName;
    private int mAvailableBikes;
    private int mTotalBikes;
    private double mLatitude;
    private double mLongitude;
    // In metres; negative when invalid.
    private float mDistance = -1;

    public Station()
    {
    }

    /**
     * The position stays at 0,0 and the distance at -1 until they are set.
     */
    public Station(String name, int totalBikes, int availableBikes)
    {
        mName = name;
        mTotalBikes = totalBikes;
        mAvailableBikes = availableBikes;
    }

    public String getName()
    {
        return mName;
    }

    public int getAvailableBikes()
    {
        return mAvailableBikes;
    }

    public int getTotalBikes()
    {
        return mTotalBikes;
    }

    public double getLatitude()
    {
        return mLatitude;
    }

    public void setLatitude(double latitude)
    {
        mLatitude = latitude;
    }

    public double getLongitude()
    {
        return mLongitude;
    }

    public void setLongitude(double longitude)
    {
        mLongitude = longitude;
    }

    public float getDistance()
    {
        return mDistance;
    }

    public void setInvalidDistance()
    {
        mDistance = -1;
    }

    public void updateDistance(float latitude, float longitude)
    {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in metres into results[0] and bearings into
        // any later elements, so a one-element array takes only the distance.
        Location.distanceBetween(latitude, longitude, mLatitude, mLongitude, results);
        mDistance = results[0];
    }
}
