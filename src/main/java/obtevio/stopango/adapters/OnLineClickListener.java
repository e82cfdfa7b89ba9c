/*
 * Child-click listener for departure rows: it reads the tapped StopTimeObject from the list's
 * adapter and starts TripActivity with its connection and line details as extras.
 */
package obtevio.stopango.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import obtevio.stopango.activities.TripActivity;
import obtevio.stopango.api.objects.LineObject;
import obtevio.stopango.api.objects.StopTimeObject;

/**
 * A tap on a departure under a stopboard opens its trip, with the extras that StopboardActivity's
 * item click puts.
 */
public class OnLineClickListener implements ExpandableListView.OnChildClickListener {

    private Activity activity;

    public OnLineClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // The cast holds for ExpandableStopListAdapter, whose children are StopTimeObjects.
        StopTimeObject stopTime = (StopTimeObject) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        LineObject line = stopTime.getLine();
        Intent intent = new Intent(activity, TripActivity.class);
        intent.putExtra("connectionID", stopTime.getConnectionID());
        // Colours go as the API's bare hex strings, and the mode goes as an int.
        intent.putExtra("lineNameColor", line.getTextColor());
        intent.putExtra("lineNameBackgroundColor", line.getColor());
        intent.putExtra("lineName", line.getName());
        intent.putExtra("transportTypeID", line.getMode());
        activity.startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }
}
