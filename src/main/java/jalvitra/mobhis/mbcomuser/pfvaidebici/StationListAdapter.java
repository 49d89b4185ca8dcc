/*
 * Adapts stations to the platform's two-line list rows, with the name on the first line and the
 * bike counts and distance on the second. Its static formatters are shared with
 * StationDetailActivity.
 */
package jalvitra.mobhis.mbcomuser.pfvaidebici;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class StationListAdapter extends ArrayAdapter<Station>
{
    public StationListAdapter(Context context)
    {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
    }

    public void setData(List<Station> data)
    {
        clear();
        // A null list just leaves the adapter empty.
        if(data != null)
            addAll(data);
    }

    public void updateDistances(float latitude, float longitude)
    {
        for(int i = 0; i < getCount(); i++)
            getItem(i).updateDistance(latitude, longitude);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The superclass inflates or reuses the row and fills text1 with toString(), which the
        // next line overwrites.
        View view = super.getView(position, convertView, parent);
        Station station = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(station.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(getBikes(station) + "   " + getDistance(station));
        return view;
    }

    static String getBikes(Station station)
    {
        return station.getAvailableBikes() + "/" + station.getTotalBikes() + " bikes";
    }

    static String getDistance(Station station)
    {
        // Converts metres to kilometres with one decimal, so 1261 m gives "1.3 km"; a negative,
        // unset distance gives an empty string.
        return station.getDistance() < 0 ? "" : String.format("%.1f km", station.getDistance() / 1000);
    }
}
