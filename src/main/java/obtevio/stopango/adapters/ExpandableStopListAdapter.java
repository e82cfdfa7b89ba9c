/*
 * Backs an expandable list with stopboards as groups and their departures as children. Group rows
 * show the name, the distance and bearing from AppSingleton's current location, and a star that
 * reads and writes a preferences file, rebinds the list and then tells the FavoritesEditedHandler.
 * StopListAdapter.lineView builds the child rows, and the same binder serves the flat departure
 * list. The dataset list is held by reference and changed in place by appendDataset and
 * removeStopboardById.
 */
package obtevio.stopango.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import obtevio.stopango.R;
import obtevio.stopango.adapters.holders.StopboardHolder;
import obtevio.stopango.api.objects.LocationObject;
import obtevio.stopango.api.objects.StopTimeObject;
import obtevio.stopango.api.objects.StopboardObject;
import obtevio.stopango.utils.AppSingleton;

/**
 * Stopboards as groups, their departures as children. The star on a stopboard row adds it to or
 * removes it from the favourites, the entries of the preferences file obtevio.FAVORITE_STOPS
 * whose values are stopboard ids.
 */
public class ExpandableStopListAdapter extends BaseExpandableListAdapter {

    /**
     * Told of every favourite that a star adds or removes.
     */
    public interface FavoritesEditedHandler {
        void favoriteAdded(String stopId);

        void favoriteRemoved(String stopId);
    }

    private LayoutInflater inflater;
    private Activity activity;
    /**
     * This is the same list that the caller passed and that getDataset returns, so outside changes
     * show after the next notifyDataSetChanged.
     */
    private ArrayList<StopboardObject> dataset;
    private FavoritesEditedHandler favoritesEditedHandler;

    public ExpandableStopListAdapter(LayoutInflater inflater, Activity activity, ArrayList<StopboardObject> dataset,
                                     FavoritesEditedHandler favoritesEditedHandler) {
        this.inflater = inflater;
        this.activity = activity;
        this.dataset = dataset;
        this.favoritesEditedHandler = favoritesEditedHandler;
    }

    /**
     * A stopboard equal to one already held takes its place, so a re-fetch brings fresh departures
     * without duplicates; the others go at the end.
     */
    public void appendDataset(ArrayList<StopboardObject> stopboards) {
        // Matching uses StopboardObject.equals: holding [A, B] and receiving [B2, C], where B2
        // equals B, gives [A, B2, C].
        for (StopboardObject stopboard : stopboards) {
            int index = dataset.indexOf(stopboard);
            if (index >= 0) dataset.set(index, stopboard);
            else dataset.add(stopboard);
        }
        notifyDataSetChanged();
    }

    public void removeStopboardById(String stopboardId) {
        // Iterator.remove avoids a ConcurrentModificationException, and the loop drops every
        // stopboard with that id, not just the first.
        for (Iterator<StopboardObject> it = dataset.iterator(); it.hasNext(); )
            if (it.next().getId().equals(stopboardId)) it.remove();
        notifyDataSetChanged();
    }

    public ArrayList<StopboardObject> getDataset() {
        return dataset;
    }

    @Override
    public int getGroupCount() {
        return dataset.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        StopTimeObject[] stopTimes = dataset.get(groupPosition).getStopTimes();
        // A stopboard without stop times shows as a group with no children.
        return stopTimes == null ? 0 : stopTimes.length;
    }

    @Override
    public StopboardObject getGroup(int groupPosition) {
        return dataset.get(groupPosition);
    }

    @Override
    public StopTimeObject getChild(int groupPosition, int childPosition) {
        return dataset.get(groupPosition).getStopTimes()[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds is false: appending or removing
        // shifts them.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row keeps its views, but the holder is rebuilt on every bind because it
        // carries the stopboard id of this position.
        if (convertView == null) convertView = inflater.inflate(R.layout.stopboard_item, parent, false);
        final StopboardObject stopboard = getGroup(groupPosition);
        StopboardHolder holder = new StopboardHolder(convertView, stopboard.getId());
        convertView.setTag(holder);

        holder.getStopboardName().setText(stopboard.getName());

        Location here = AppSingleton.getInstance().getCurrentLocation();
        // Without a fix, the distance and the arrow are hidden rather than left showing a recycled
        // row's values.
        int distanceVisibility = here == null ? View.GONE : View.VISIBLE;
        holder.getStopboardDistanceText().setVisibility(distanceVisibility);
        holder.getStopboardDirectionArrow().setVisibility(distanceVisibility);
        if (here != null) {
            // Distance is measured to the first stop of the stopboard.
            LocationObject stop = stopboard.getStops()[0].getLocation();
            float[] distanceAndBearing = new float[2];
            // distanceBetween fills index 0 with metres and index 1 with the initial bearing in
            // degrees from north.
            Location.distanceBetween(here.getLatitude(), here.getLongitude(), stop.getLat(), stop.getLon(), distanceAndBearing);
            float meters = distanceAndBearing[0];
            // Under 1000 m the rounded metres are shown, so 849.6 gives 850; from 1000 m the
            // kilometres are passed as a float, so 1520 m gives 1.52 to distance_kilometers.
            holder.getStopboardDistanceText().setText(meters < 1000
                    ? activity.getString(R.string.distance_meters, Math.round(meters))
                    : activity.getString(R.string.distance_kilometers, meters / 1000));
            // The arrow turns by the bearing from north, not by the device's heading.
            holder.getStopboardDirectionArrow().setRotation(distanceAndBearing[1]);
        }

        final String stopboardId = holder.getStopboardIds();
        // Each favourite is stored with the stopboard id as both key and value, so the
        // containsValue check and the remove by key refer to the same entry.
        final SharedPreferences favorites = activity.getSharedPreferences("obtevio.FAVORITE_STOPS", Context.MODE_PRIVATE);
        holder.getFavoriteStar().setImageResource(favorites.getAll().containsValue(stopboardId)
                ? R.drawable.star_on : R.drawable.star_off);
        holder.getFavoriteStar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again at click time, because the other list may have changed this
                // favourite since the row was bound.
                if (favorites.getAll().containsValue(stopboardId)) {
                    favorites.edit().remove(stopboardId).commit();
                    // This list rebinds its own star first, and the handler then updates the other
                    // screens.
                    notifyDataSetChanged();
                    favoritesEditedHandler.favoriteRemoved(stopboardId);
                } else {
                    favorites.edit().putString(stopboardId, stopboardId).commit();
                    notifyDataSetChanged();
                    favoritesEditedHandler.favoriteAdded(stopboardId);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return StopListAdapter.lineView(inflater, convertView, parent, getChild(groupPosition, childPosition));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
