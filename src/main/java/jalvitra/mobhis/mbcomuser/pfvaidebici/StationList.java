/*
 * An ArrayList of stations that recomputes each non-null station's distance from one point.
 */
package jalvitra.mobhis.mbcomuser.pfvaidebici;

import java.util.ArrayList;

public class StationList extends ArrayList<Station>
{
    public void updateDistances(float latitude, float longitude)
    {
        for(Station station : this)
        {
            if(station != null)
                station.updateDistance(latitude, longitude);
        }
    }
}
