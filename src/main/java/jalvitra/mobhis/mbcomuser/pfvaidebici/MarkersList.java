/*
 * Remembers each marker it puts on the map so that clearMarkers can take them all off and empty
 * the list for the next set; setMap must be called before addMarker.
 */
package jalvitra.mobhis.mbcomuser.pfvaidebici;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MarkersList
{
    private GoogleMap mMap;
    private List<Marker> mMarkers = new ArrayList<Marker>();

    public void setMap(GoogleMap map)
    {
        mMap = map;
    }

    public void addMarker(MarkerOptions options)
    {
        mMarkers.add(mMap.addMarker(options));
    }

    public void clearMarkers()
    {
        for(Marker marker : mMarkers)
            marker.remove();
        mMarkers.clear();
    }
}
