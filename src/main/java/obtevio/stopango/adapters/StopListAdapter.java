/*
 * Adapter for a flat list of departures, and home of lineView, the row binder that
 * ExpandableStopListAdapter also calls for its children. A row shows the mode icon, the line name
 * in its own colours, the heading, and either the minutes left or the clock time. A departed row
 * is grayed and marked so it is never recycled.
 */
package obtevio.stopango.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.joda.time.DateTime;

import java.util.ArrayList;

import obtevio.stopango.R;
import obtevio.stopango.adapters.holders.LineHolder;
import obtevio.stopango.api.objects.LineObject;
import obtevio.stopango.api.objects.StopTimeObject;
import obtevio.stopango.utils.AppHelper;

/**
 * The departures of one stopboard, one line row each.
 */
public class StopListAdapter extends BaseAdapter {

    /**
     * A departure less than this many minutes away shows the minutes left instead of its clock time.
     */
    static final int SOON_MINUTES = 10;

    private LayoutInflater inflater;
    /**
     * Held by reference; appendDataset grows it in place.
     */
    private ArrayList<StopTimeObject> dataset;

    public StopListAdapter(LayoutInflater inflater, Context context, ArrayList<StopTimeObject> dataset) {
        this.inflater = inflater;
        this.dataset = dataset;
    }

    public void appendDataset(ArrayList<StopTimeObject> stopTimes) {
        // Appends the departures as given, with no check for ones already held.
        dataset.addAll(stopTimes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataset.size();
    }

    @Override
    public StopTimeObject getItem(int i) {
        return dataset.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return lineView(inflater, convertView, parent, getItem(position));
    }

    /**
     * Fills a line row, for this adapter and for the children of ExpandableStopListAdapter. A row
     * whose departure is gone is grayed out and loses its holder tag, so it is not reused.
     */
    static View lineView(LayoutInflater inflater, View convertView, ViewGroup parent, StopTimeObject stopTime) {
        // A null tag marks a grayed, departed row, so that row is replaced by a fresh inflate
        // rather than reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.line_item, parent, false);
            convertView.setTag(new LineHolder(convertView));
        }
        LineHolder holder = (LineHolder) convertView.getTag();
        LineObject line = stopTime.getLine();

        // The mode indexes modeImagesArray directly, so a value outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        holder.getTransportType().setImageResource(AppHelper.modeImagesArray[line.getMode()]);
        holder.getLineName().setText(line.getName());
        // mutate gives this row its own drawable, so setting its colour does not recolour other
        // rows that share the resource.
        GradientDrawable border = (GradientDrawable) convertView.getResources().getDrawable(R.drawable.line_name_border).mutate();
        // The API sends bare hex, so "#" is prefixed: "00AA33" becomes "#00AA33".
        border.setColor(Color.parseColor("#" + line.getColor()));
        holder.getLineName().setBackgroundDrawable(border);
        holder.getLineName().setTextColor(Color.parseColor("#" + line.getTextColor()));
        holder.getLineDirection().setText(stopTime.getHeading().getName());

        DateTime departure = stopTime.getDepartureDateTime();
        // Integer division truncates: a departure 5 min 30 s ahead gives 330 s.
        long secondsLeft = (departure.getMillis() - System.currentTimeMillis()) / 1000;
        // Soon means 0 to 599 seconds ahead: 330 s is soon and shows 5 minutes, while 600 s shows
        // the clock time.
        boolean soon = secondsLeft >= 0 && secondsLeft < SOON_MINUTES * 60;
        boolean clock12Hour = stopTime.getDeparture().isClock12Hour();

        holder.getTimeSoonHolder().setVisibility(soon ? View.VISIBLE : View.GONE);
        holder.getTimeHourHolder().setVisibility(soon ? View.GONE : View.VISIBLE);
        holder.getTimeMinuteHolder().setVisibility(soon ? View.GONE : View.VISIBLE);
        // Both time forms are always filled and only visibility picks one, so a recycled row never
        // shows stale text.
        holder.getTimeSoonMinute().setText(Long.toString(secondsLeft / 60));
        holder.getTimeSoonMinuteLabel().setText(R.string.time_soon_minute_label);
        // hh is the 12-hour hour and HH the 24-hour one; the halfday marker from pattern a shows
        // only with hh.
        holder.getTimeHour().setText(departure.toString(clock12Hour ? "hh" : "HH"));
        holder.getTimeMinute().setText(departure.toString(":mm"));
        holder.getTimeHalfday().setText(departure.toString("a"));
        holder.getTimeHalfday().setVisibility(clock12Hour ? View.VISIBLE : View.GONE);
        holder.getLive().setVisibility(stopTime.getDeparture().isLive() ? View.VISIBLE : View.GONE);

        if (secondsLeft < 0) {
            // Grayed when already departed; clearing the tag keeps the gray look from carrying
            // over into a recycled row.
            holder.grayOut();
            convertView.setTag(null);
        }
        return convertView;
    }
}
