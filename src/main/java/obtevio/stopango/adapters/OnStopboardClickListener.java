/*
 * Group-click listener that starts StopboardActivity for the tapped stopboard, passing its id and
 * name.
 */
package obtevio.stopango.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import obtevio.stopango.activities.StopboardActivity;
import obtevio.stopango.api.objects.StopboardObject;

/**
 * A tap on a stopboard row opens its StopboardActivity instead of expanding the row.
 */
public class OnStopboardClickListener implements ExpandableListView.OnGroupClickListener {

    private Activity activity;

    public OnStopboardClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        StopboardObject stopboard = (StopboardObject) parent.getExpandableListAdapter().getGroup(groupPosition);
        Intent intent = new Intent(activity, StopboardActivity.class);
        intent.putExtra("stop_ids", stopboard.getId());
        intent.putExtra("stop_name", stopboard.getName());
        activity.startActivity(intent);
        // Returning true is what stops ExpandableListView from toggling the group after this runs.
        return true;
    }
}
