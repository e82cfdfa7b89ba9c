/*
 * Builds the rows for one trip from the last connection point of a connection: a start row, one
 * row per trip stop time, then an end row. Each row shows a stop name and a clock time, formatted
 * according to that time's 12-hour flag. Every row after the first also shows the whole minutes
 * elapsed since the start time. Row 0 has its own layout and view type, so recycled views always
 * match their rows.
 */
package obtevio.stopango.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import obtevio.stopango.R;
import obtevio.stopango.api.objects.ConnectionObject;
import obtevio.stopango.api.objects.TimeObject;
import obtevio.stopango.api.objects.TripStopTime;

public class TripListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Only the last element of its connection point array is read, so every row method needs at
     * least one point there.
     */
    private ConnectionObject dataset;

    public TripListAdapter(LayoutInflater inflater, ConnectionObject dataset) {
        this.inflater = inflater;
        this.dataset = dataset;
    }

    /**
     * Example: 3 trip stop times give 5 rows, at positions 0 (start), 1 to 3 (stops) and 4 (end).
     */
    @Override
    public int getCount() {
        //add start and end nodes to count
        return dataset.getConnectionPoints()[dataset.getConnectionPoints().length - 1].getTripStopTimes().length + 2;
    }

    /**
     * Takes a stop-time index, not a row position; getView passes position - 1.
     */
    @Override
    public TripStopTime getItem(int i) {
        return dataset.getConnectionPoints()[dataset.getConnectionPoints().length - 1].getTripStopTimes()[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private String fromName() {
        return dataset.getConnectionPoints()[dataset.getConnectionPoints().length - 1].getPlace().getName();
    }

    private TimeObject fromTime() {
        return dataset.getConnectionPoints()[dataset.getConnectionPoints().length - 1].getTime();
    }

    private String toName() {
        return dataset.getConnectionPoints()[dataset.getConnectionPoints().length - 1].getToPlace().getName();
    }

    private TimeObject toTime() {
        return dataset.getConnectionPoints()[dataset.getConnectionPoints().length -1].getToTime();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when none is recycled. Reuse works because getItemViewType
            // puts row 0 and the other rows in separate pools.
            convertView = inflater.inflate(position == 0 ? R.layout.trip_start : R.layout.trip_item, parent, false);
        }

        TextView name = (TextView) convertView.findViewById(R.id.trip_stop_name);
        TextView time = (TextView) convertView.findViewById(R.id.trip_stop_time);
        TimeObject rowTime;

        if (position == 0) { // start
            name.setText(fromName());
            rowTime = fromTime();
        } else if (position == getCount() - 1 || getCount() < 0) { // end
            name.setText(toName());
            rowTime = toTime();
        } else { // middle
            // Row position p maps to stop time p - 1, which skips the start row.
            name.setText(getItem(position - 1).getStop().getName());
            rowTime = getItem(position - 1).getDeparture();
        }

        // DateTime.parse reads the ISO timestamp and keeps its written offset; a malformed string
        // throws.
        DateTime rowDateTime = DateTime.parse(rowTime.getTs());

        if (rowTime.isClock12Hour()) {
            // Example: 14:05 shows as 02:05 PM here, with the AM/PM text taken from the default
            // locale, or as 14:05 below.
            time.setText(rowDateTime.toString("hh:mm a"));
        } else {
            time.setText(rowDateTime.toString("HH:mm"));
        }

        if (position != 0) {
            TextView mins = (TextView) convertView.findViewById(R.id.trip_indicator);

            DateTime thisTime;
            if (position == getCount() - 1 || getCount() <= 0) { //end
                thisTime = DateTime.parse(toTime().getTs());
            } else {
                thisTime = DateTime.parse(getItem(position - 1).getDeparture().getTs());
            }

            // Minutes are counted from the connection point's start time and truncated: 10:00 to
            // 10:17:45 gives 17, and an earlier row time gives a negative count.
            Duration length = new Duration(DateTime.parse(fromTime().getTs()), thisTime);
            long minutes = length.getStandardMinutes();

            mins.setText(Long.toString(minutes));
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

}
