/*
 * Lists stopboards near the device and pages through them. A location update or pull-to-refresh
 * fetches from offset 0 and replaces the whole adapter. Scrolling near the end fetches the next
 * page, using the current group count as the offset, and appends it. Two flags control paging:
 * fetchingMore allows one page request at a time, and lastInfiniteScrollFailed stops paging after
 * an empty or null page until the next pull-to-refresh. The hosting activity must implement the
 * favorites handler, which is passed into each new adapter. After each successful first page, a
 * 10-second self-reposting runnable redraws the rows until onDestroy.
 */
package obtevio.stopango.activities.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

import obtevio.stopango.R;
import obtevio.stopango.adapters.ExpandableStopListAdapter;
import obtevio.stopango.adapters.OnLineClickListener;
import obtevio.stopango.adapters.OnStopboardClickListener;
import obtevio.stopango.api.interfaces.StopangoAPI;
import obtevio.stopango.api.objects.StopboardObject;
import obtevio.stopango.api.responseObjects.StopboardsResponseObject;
import obtevio.stopango.utils.AppHelper;
import obtevio.stopango.utils.AppSingleton;

public class NearbyFragment extends SherlockListFragment
        implements AbsListView.OnScrollListener, OnRefreshListener, View.OnClickListener {

    private ExpandableListView nearbyStopboards;
    private PullToRefreshLayout pullLayout;
    private TextView notificationTextView;
    private StopangoAPI api;
    private LayoutInflater inflater;
    /**
     * True while a page request is in flight; onScroll checks it so repeated scroll events send
     * only one request.
     */
    private boolean fetchingMore = false;
    /**
     * Set when a page comes back empty or null; it blocks further paging until onRefreshStarted
     * clears it.
     */
    private boolean lastInfiniteScrollFailed = false;
    private ExpandableStopListAdapter.FavoritesEditedHandler favoritesHandler;
    /**
     * Counts failed adapter builds over the whole life of the fragment and limits the retries in
     * initialFetchHandler.
     */
    private int initialUpdateFailCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.nearby_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        notificationTextView = (TextView) view.findViewById(R.id.nearby_fragment_notification_text);

        nearbyStopboards = (ExpandableListView) getListView();
        nearbyStopboards.setOnScrollListener(this);

        api = AppSingleton.getInstance().getRestAdapter().create(StopangoAPI.class);

        nearbyStopboards.setOnGroupClickListener(new OnStopboardClickListener(getActivity()));
        nearbyStopboards.setOnChildClickListener(new OnLineClickListener(getActivity()));

        pullLayout = new PullToRefreshLayout(view.getContext());
        ActionBarPullToRefresh.from(getActivity())
                .insertLayoutInto((ViewGroup) view)
                .theseChildrenArePullable(android.R.id.list)
                .listener(this)
                .setup(pullLayout);

        // Pull-to-refresh starts disabled on an empty list and is enabled once results or a
        // location arrive.
        if(nearbyStopboards != null) pullLayout.setEnabled(nearbyStopboards.getCount() > 0);
        else pullLayout.setEnabled(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            favoritesHandler = (ExpandableStopListAdapter.FavoritesEditedHandler) activity;
        } catch (ClassCastException e){
            throw new ClassCastException("The activity needs to implement the FavoritesEditedHandler interface");
        }
    }

    /**
     * Can be called before onViewCreated, so it null-checks the pull layout and creates the API if
     * needed; it always requests from offset 0.
     */
    public void onLocationUpdated(Location location){
        if(pullLayout != null) pullLayout.setEnabled(true);
        if(api == null) api = AppSingleton.getInstance().getRestAdapter().create(StopangoAPI.class);

        api.getStopboards(AppHelper.formatLocation(location), AppSingleton.getInstance().getToken(),
                0, initialFetchHandler);
    }

    private final Callback<StopboardsResponseObject> initialFetchHandler = new Callback<StopboardsResponseObject>() {
        @Override
        public void success(StopboardsResponseObject stopboardsResponseObject,
                            Response response) {
            if(pullLayout != null) pullLayout.setRefreshComplete();

            if(stopboardsResponseObject != null &&
               stopboardsResponseObject.getStopboards() != null){

                // An empty result shows the empty message and leaves any list already on screen in
                // place.
                if(stopboardsResponseObject.getStopboards().length <= 0){
                    notificationTextView.setVisibility(View.VISIBLE);
                    notificationTextView.setText(getString(R.string.empty_stopboard_response));
                    if(pullLayout != null) pullLayout.setEnabled(true);
                } else {
                    if(pullLayout != null) pullLayout.setEnabled(true);
                    ArrayList<StopboardObject> stopboards = new ArrayList<StopboardObject>(
                            Arrays.asList(stopboardsResponseObject.getStopboards()));

                    try {
                        // A new adapter replaces the old one, so a refresh drops every page
                        // appended by scrolling.
                        nearbyStopboards.setAdapter(new ExpandableStopListAdapter(inflater,
                                getActivity(), stopboards, favoritesHandler));

                        notificationTextView.setVisibility(View.GONE);
                        // Removing before posting keeps a single 10-second redraw loop even after
                        // repeated refreshes.
                        refresherHandler.removeCallbacks(refresherRunnable);
                        refresherHandler.postDelayed(refresherRunnable, 10000);
                    } catch (Exception e){//Adapter could not be built from the response, retry
                        // Retries with the stored current location rather than the one first
                        // passed in. Traced: failures 1 through 10 each retry, and the 11th
                        // failure (count 11 > 10) shows the malformed-response message, so there
                        // are at most 10 retries.
                        initialUpdateFailCount++;
                        if(initialUpdateFailCount > 10){
                            notificationTextView.setVisibility(View.VISIBLE);
                            notificationTextView.setText(getString(R.string.stopboard_malformed_response));
                        }
                        else api.getStopboards(AppHelper.formatLocation(
                                        AppSingleton.getInstance().getCurrentLocation()),
                                AppSingleton.getInstance().getToken(), 0,
                                initialFetchHandler);
                    }
                }
            } else {
                // Exceptions are swallowed, for example when the fragment is detached and
                // getActivity() returns null.
                try{
                Toast.makeText(getActivity(), "There was an error. Please try again.", Toast.LENGTH_LONG).show();
                } catch(Exception e){}
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // Only the indicator and the message change; the existing list and the fail count stay
            // as they are.
            if(pullLayout != null) pullLayout.setRefreshComplete();
            notificationTextView.setVisibility(View.VISIBLE);
            notificationTextView.setText("There was an error. Please try again.");
        }
    };

    /**
     * Forces the rows to redraw every 10 seconds and posts itself again until onDestroy removes
     * it.
     */
    final Runnable refresherRunnable = new Runnable() {
        public void run() {
            nearbyStopboards.invalidateViews();
            refresherHandler.postDelayed(this, 10000);
        }
    };

    final Handler refresherHandler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        refresherHandler.removeCallbacks(refresherRunnable);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Handles one scroll page. Every path clears fetchingMore and ends the refresh indicator, so
     * the next page can be requested.
     */
    private final Callback<StopboardsResponseObject> scrollFetchHandler = new Callback<StopboardsResponseObject>() {
        @Override
        public void success(StopboardsResponseObject stopboardsResponseObject,
                            Response response) {
            if(stopboardsResponseObject == null ||
               stopboardsResponseObject.getStopboards() == null){
                lastInfiniteScrollFailed = true;
                Toast.makeText(getActivity(), "No more results available",Toast.LENGTH_LONG).show();
                fetchingMore = false;
                pullLayout.setRefreshComplete();
                return;
            }

            ArrayList<StopboardObject> stopboards = new ArrayList<StopboardObject>(
                    Arrays.asList(stopboardsResponseObject.getStopboards()));

            // Appends to the adapter currently on the list, which the last initial fetch
            // installed.
            if(stopboards.size() > 0) {
                ((ExpandableStopListAdapter) nearbyStopboards.getExpandableListAdapter()).appendDataset(stopboards);
            } else {
                lastInfiniteScrollFailed = true;
                Toast.makeText(getActivity(), "No more results available",Toast.LENGTH_LONG).show();
            }

            nearbyStopboards.invalidateViews();
            fetchingMore = false;
            pullLayout.setRefreshComplete();
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // A failure does not set lastInfiniteScrollFailed, so scrolling again retries the same
            // offset.
            fetchingMore = false;
            pullLayout.setRefreshComplete();
        }
    };

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Pages only when the list is longer than the screen, is not empty, and paging has not
        // ended.
        if(totalItemCount > visibleItemCount &&
           totalItemCount != 0 &&
           !lastInfiniteScrollFailed){
            // Triggers within two rows of the end: for example, first 15, visible 10, total 27
            // gives 15 + 10 + 2 = 27 >= 27, so it fetches. The total includes expanded child rows,
            // while the offset sent is the group count.
            if((firstVisibleItem + visibleItemCount + 2) >= totalItemCount){
                if(!fetchingMore){
                    fetchingMore = true;
                    // Shows the pull-to-refresh header as the loading indicator for the page
                    // request.
                    pullLayout.setRefreshing(true);
                    ((DefaultHeaderTransformer)pullLayout.getHeaderTransformer())
                            .setRefreshingText("Loading more results...");
                    api.getStopboards(AppHelper.formatLocation(
                                    AppSingleton.getInstance().getCurrentLocation()),
                            AppSingleton.getInstance().getToken(),
                            nearbyStopboards.getExpandableListAdapter().getGroupCount(), scrollFetchHandler);
                }
            }
        }
    }


    @Override
    public void onRefreshStarted(View view) {
        // Clears the end-of-results flag, so paging works again once the first page has replaced
        // the list.
        lastInfiniteScrollFailed = false;
        ((DefaultHeaderTransformer)pullLayout.getHeaderTransformer())
                .setRefreshingText("Refreshing...");
        api.getStopboards(AppHelper.formatLocation(AppSingleton.getInstance().getCurrentLocation()),
                AppSingleton.getInstance().getToken(), 0, initialFetchHandler);
    }

    public void onClick(View actionBarView){
        Log.d("StopanGo", "clicked!");
    }

    /**
     * Returns the adapter currently on the list, which changes after each initial fetch.
     */
    public ExpandableStopListAdapter getAdapter(){
        return (ExpandableStopListAdapter)nearbyStopboards.getExpandableListAdapter();
    }
}
