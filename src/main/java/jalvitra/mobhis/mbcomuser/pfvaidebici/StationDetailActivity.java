/*
 * Shows one station's name, bike counts and distance, read from the Station serialized into the
 * launching intent under ARG_STATION. It formats them with StationListAdapter's helpers, so the
 * detail screen matches the list row.
 */
package jalvitra.mobhis.mbcomuser.pfvaidebici;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StationDetailActivity extends Activity
{
    public static final String ARG_STATION = "jalvitra.mobhis.mbcomuser.sensorparkinguser.StationDetailActivity.ARG_STATION";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_detail);

        Station station = (Station) getIntent().getSerializableExtra(ARG_STATION);
        ((TextView) findViewById(R.id.name)).setText(station.getName());
        ((TextView) findViewById(R.id.bikes)).setText(StationListAdapter.getBikes(station));
        ((TextView) findViewById(R.id.distance)).setText(StationListAdapter.getDistance(station));
    }
}
