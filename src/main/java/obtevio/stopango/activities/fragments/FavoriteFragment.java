/*
 * Shows stopboards for the stops saved as favorites, sending one API request per saved stop and
 * appending each answer to an expandable list as it arrives. Pull-to-refresh sends those requests
 * again. Add and remove events from the list adapter update the local list first and are then
 * passed on to the hosting activity, which must implement the same handler interface. The fields
 * are filled in lifecycle order, and the callbacks rely on all of them: the inflater in
 * onCreateView, the text view and pull layout in onViewCreated, then the list, adapter and API in
 * onActivityCreated.
 */
package obtevio.stopango.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

import obtevio.stopango.R;
import obtevio.stopango.adapters.ExpandableStopListAdapter;
import obtevio.stopango.adapters.OnLineClickListener;
import obtevio.stopango.adapters.OnStopboardClickListener;
import obtevio.stopango.api.interfaces.StopangoAPI;
import obtevio.stopango.api.objects.StopboardObject;
import obtevio.stopango.api.responseObjects.StopboardsResponseObject;
import obtevio.stopango.utils.AppSingleton;

public class FavoriteFragment extends SherlockListFragment
        implements OnRefreshListener,
        ExpandableStopListAdapter.FavoritesEditedHandler {
    /**
     * The hosting activity, set in onAttach; every add or remove is forwarded to it after the
     * local list has been updated.
     */
    private ExpandableStopListAdapter.FavoritesEditedHandler favoritesEditedHandler;
    private ExpandableListView favoriteStopboards;
    /**
     * Replaced by a new instance on refresh and on removal, so always read this field rather than
     * keeping an older reference.
     */
    private ExpandableStopListAdapter listAdapter;
    private PullToRefreshLayout pullLayout;
    private StopangoAPI api;
    /**
     * Kept from onCreateView because every adapter built later needs it.
     */
    private LayoutInflater inflater;
    private TextView missingFavoritesText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.favorite_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        missingFavoritesText = (TextView) getView().findViewById(R.id.favorites_missing_text);

        pullLayout = new PullToRefreshLayout(view.getContext());
        ActionBarPullToRefresh.from(getActivity())
                              .insertLayoutInto((ViewGroup) view)
                              .theseChildrenArePullable(android.R.id.list)
                              .listener(this)
                              .setup(pullLayout);
    }

    /**
     * Makes the rows redraw every 10 seconds without a new request; it posts itself again, so it
     * keeps running until removeCallbacks is called.
     */
    final Runnable refresherRunnable = new Runnable() {
        public void run() {
            favoriteStopboards.invalidateViews();
            refresherHandler.postDelayed(this, 10000);
        }
    };
    /**
     * Created while the fragment is constructed, so it posts to the Looper of that thread.
     */
    final Handler refresherHandler = new Handler();

    /**
     * Runs once for each favorite request, and each success appends that stop's stopboards to the
     * shared adapter. A response with null stopboards is ignored, so the loading text and any
     * refresh indicator stay as they were.
     */
    Callback<StopboardsResponseObject> favoriteResponseHandler = new Callback<StopboardsResponseObject>() {
        @Override
        public void success(StopboardsResponseObject stopboardsResponseObject, Response response) {
            if(stopboardsResponseObject.getStopboards() != null){
                ArrayList<StopboardObject> stopboards = new ArrayList<StopboardObject>(
                        Arrays.asList(stopboardsResponseObject.getStopboards()));

                missingFavoritesText.setVisibility(View.GONE);
                // Removing before posting keeps a single redraw loop; for example, three favorites
                // answering still leave one 10-second cycle, not three.
                refresherHandler.removeCallbacks(refresherRunnable);
                refresherHandler.postDelayed(refresherRunnable, 10000);
                listAdapter.appendDataset(stopboards);
                favoriteStopboards.setVisibility(View.VISIBLE);
                favoriteStopboards.invalidateViews();
                pullLayout.setEnabled(true);

                // Expands every group, including groups appended by earlier responses.
                for(int i=0; i < listAdapter.getGroupCount(); i++)
                    favoriteStopboards.expandGroup(i);

                pullLayout.setRefreshComplete();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // Only the text changes, not its visibility, so the message appears only if no earlier
            // success has already hidden the text view.
            pullLayout.setRefreshComplete();
            missingFavoritesText.setText("There was an error. Please try again.");
            Toast.makeText(missingFavoritesText.getContext(), "There was an error. Please try again.", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Builds an adapter from the response and stores it in the field only when the current adapter
     * already has groups; failures are ignored.
     */
    Callback<StopboardsResponseObject> refreshHandler = new Callback<StopboardsResponseObject>() {
        @Override
        public void success(StopboardsResponseObject stopboardsResponseObject, Response response) {
            ArrayList<StopboardObject> stopboards = new ArrayList<StopboardObject>(
                    Arrays.asList(stopboardsResponseObject.getStopboards()));
            missingFavoritesText.setVisibility(View.GONE);

            if(listAdapter.getGroupCount() > 0){
                listAdapter = new ExpandableStopListAdapter(inflater, getActivity(), stopboards, favoritesEditedHandler);
                pullLayout.setEnabled(true);
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {

        }
    };

    public void onPause(){
        super.onPause();
        Log.d("StopanGo", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting redraw loop so it does not keep running after the fragment is
        // gone.
        refresherHandler.removeCallbacks(refresherRunnable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            // Fails fast at attach time, with a clearer message, when the activity does not
            // implement the handler.
            favoritesEditedHandler = (ExpandableStopListAdapter.FavoritesEditedHandler) activity;
        }catch (ClassCastException e) {
            throw new ClassCastException("The activity needs to implement the FavoritesEditedHandler interface");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout's android.R.id.list must be an ExpandableListView, or this cast throws.
        favoriteStopboards = (ExpandableListView) getListView();
        // Passes this fragment as the handler so that list edits go through favoriteAdded and
        // favoriteRemoved before they reach the activity.
        listAdapter = new ExpandableStopListAdapter(inflater, getActivity(), new ArrayList<StopboardObject>(), this);
        favoriteStopboards.setAdapter(listAdapter);

        api = AppSingleton.getInstance().getRestAdapter().create(StopangoAPI.class);
        // Favorites are the entries of this private preferences file (MODE_PRIVATE). Each value is a
        // stop id and must be a String, or reading it in the loop throws. The keys are not used
        // here.
        SharedPreferences pref = getActivity().getSharedPreferences("obtevio.FAVORITE_STOPS", Context.MODE_PRIVATE);
        Map<String, String> favorites = (Map<String, String>) pref.getAll();

        // With no saved favorites, no request is sent and the missing-favorites text keeps its
        // layout content.
        if(favorites != null && !favorites.isEmpty()){
            missingFavoritesText.setText(getString(R.string.favorites_loading_text));

            // Requests run independently, so groups are added in the order the answers arrive, not
            // in preference order.
            for (Map.Entry<String, String> favorite : favorites.entrySet())
                api.getStopboards(favorite.getValue(),
                    AppSingleton.getInstance().getToken(), favoriteResponseHandler);
        }

        favoriteStopboards.setOnGroupClickListener(new OnStopboardClickListener(getActivity()));
        favoriteStopboards.setOnChildClickListener(new OnLineClickListener(getActivity()));
    }

    @Override
    public void onRefreshStarted(View view) {
        // Requests every favorite again and appends the answers through the same callback used on
        // first load.
        SharedPreferences pref = getActivity().getSharedPreferences("obtevio.FAVORITE_STOPS", Context.MODE_PRIVATE);
        Map<String, String> favorites = (Map<String, String>) pref.getAll();

        if(favorites != null && !favorites.isEmpty()){
            missingFavoritesText.setText(getString(R.string.favorites_loading_text));

            for (Map.Entry<String, String> favorite : favorites.entrySet())
                api.getStopboards(favorite.getValue(),
                    AppSingleton.getInstance().getToken(), favoriteResponseHandler);
        }

        // Runs before any of the requests above are answered, so the new adapter starts from the
        // data already shown.
        ExpandableStopListAdapter newAdapter = new ExpandableStopListAdapter(inflater, getActivity(),
                listAdapter.getDataset(), this);

        favoriteStopboards.setAdapter(newAdapter);
        listAdapter = newAdapter;
    }

    public void onFavoriteAdded(String stopId){
        // Fetches only the new stop; its stopboards are appended and its group expanded when the
        // answer arrives.
        api.getStopboards(stopId, AppSingleton.getInstance().getToken(), favoriteResponseHandler);
    }

    public void onFavoriteRemoved(String stopId){
        // The adapter is rebuilt from the remaining data and rebound, and later edits use the new
        // instance.
        listAdapter.removeStopboardById(stopId);

        ExpandableStopListAdapter newAdapter = new ExpandableStopListAdapter(inflater, getActivity(),
                listAdapter.getDataset(), this);

        favoriteStopboards.setAdapter(newAdapter);
        listAdapter = newAdapter;
    }

    @Override
    public void favoriteAdded(String stopId) {
        // The local list is updated before the activity is told.
        onFavoriteAdded(stopId);
        favoritesEditedHandler.favoriteAdded(stopId);
    }

    @Override
    public void favoriteRemoved(String stopId) {
        onFavoriteRemoved(stopId);
        favoritesEditedHandler.favoriteRemoved(stopId);
    }
}
