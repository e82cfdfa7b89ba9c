/*
 * Shows the departures for the stops named in the launching intent. onCreate reads the stop ids
 * and name, logs analytics, sets up pull-to-refresh and sends the first stopboard request. Each
 * successful load builds a fresh adapter and restarts a 10 s redraw of the visible rows, while
 * pulling down sends the request again through the same callback. Tapping a row opens TripActivity
 * with that row's connection and line details, and onDestroy stops the redraw.
 */
package obtevio.stopango.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

import obtevio.stopango.R;
import obtevio.stopango.StopanGoApp;
import obtevio.stopango.adapters.StopListAdapter;
import obtevio.stopango.api.interfaces.StopangoAPI;
import obtevio.stopango.api.objects.StopTimeObject;
import obtevio.stopango.api.responseObjects.StopboardsResponseObject;
import obtevio.stopango.utils.AppHelper;
import obtevio.stopango.utils.AppSingleton;

public class StopboardActivity extends SherlockListActivity implements OnRefreshListener, AbsListView.OnScrollListener {

    //region members

    private StopangoAPI api;
    /**
     * Comma-free id string from the intent extra "stop_ids", passed unchanged to every stopboard
     * request.
     */
    private String stopIds;
    private String stopName;
    private PullToRefreshLayout pullLayout;
    private StopListAdapter listAdapter;
    /**
     * Flag set while a further page is being fetched and cleared when scrollStopHandler receives
     * it.
     */
    private boolean fetchingMore;
    private ActionBar actionBar;
    private MixpanelAPI mixpanelAPI;

    //endregion

    //region Handlers
    Callback<StopboardsResponseObject> initialStopsHandler = new Callback<StopboardsResponseObject>() {
        @Override
        public void success(final StopboardsResponseObject stopboardsResponseObject, final Response response) {
            if (stopboardsResponseObject!= null) {
                if (stopboardsResponseObject.getStopboards()!= null){
                    // Only the stop times of the first stopboard in the response are shown, even
                    // when several stop ids were requested.
                    ArrayList<StopTimeObject> dataset = new ArrayList<StopTimeObject>(Arrays.asList(stopboardsResponseObject.getStopboards()[0].getStopTimes()));

                    // A new adapter replaces the old one on every load, so rows appended by
                    // scrollStopHandler are dropped on refresh.
                    listAdapter = new StopListAdapter(getLayoutInflater(), StopboardActivity.this, dataset);
                    getListView().setAdapter(listAdapter);

                    // The runnable reposts itself through whichever handler the field holds when
                    // it runs. The delay is 10*1000 ms, so views are redrawn every 10 s. The redraw
                    // of an earlier load is removed first, so only one keeps running.
                    refresherHandler.removeCallbacks(refresherRunnable);
                    refresherHandler = new Handler();
                    refresherHandler.postDelayed(refresherRunnable, 10*1000);

                    // Hides the pull-to-refresh indicator; pullLayout must already be set, which
                    // onCreate does before the first request.
                    pullLayout.setRefreshComplete();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            pullLayout.setRefreshComplete();
            Toast.makeText(StopboardActivity.this, "There was an error. Please try again.", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Appends a later page of stop times to the current adapter instead of replacing it, then
     * clears fetchingMore so another page may be requested.
     */
    Callback<StopboardsResponseObject> scrollStopHandler = new Callback<StopboardsResponseObject>() {
        @Override
        public void success(StopboardsResponseObject stopboardsResponseObject, Response response) {
            // Reads listAdapter, so it expects an earlier successful initial load to have created
            // the adapter.
            ArrayList<StopTimeObject> dataset = new ArrayList<StopTimeObject>(Arrays.asList(stopboardsResponseObject.getStopboards()[0].getStopTimes()));
            listAdapter.appendDataset(dataset);
            getListView().invalidateViews();
            pullLayout.setRefreshComplete();
            fetchingMore = false;
        }

        @Override
        public void failure(RetrofitError error) {
            //TODO : Failed to fetch more
        }
    };

    /**
     * Redraws the visible rows from data already in the adapter without any network call. It keeps
     * rescheduling itself until the next load replaces it or the activity is destroyed.
     */
    final Runnable refresherRunnable = new Runnable() {
        @Override
        public void run() {
            getListView().invalidateViews();
            refresherHandler.postDelayed(this, 10*1000);
        }
    };

    /**
     * Bound to the thread that builds the activity; initialStopsHandler swaps in a new one on each
     * successful load.
     */
    Handler refresherHandler = new Handler();

    //endregion

    //region Overrides


    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.stopan_go_main, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_stop_layout);
        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        // Any exception from these calls, such as a NullPointerException when getUser() returns
        // null, is swallowed, so the screen still opens without a tracked visit.
        try {
            mixpanelAPI.identify(AppSingleton.getInstance().getUser().getId());
            mixpanelAPI.getPeople().identify(AppSingleton.getInstance().getUser().getId());
            mixpanelAPI.track("Stop visited", null);
        } catch (Exception e) {
            // if the user is not logged in
        }

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // The launching intent must carry extras; a null bundle would make the next reads throw.
        Bundle details = getIntent().getExtras();

        // get intent details
        stopIds = details.getString("stop_ids");
        stopName = details.getString("stop_name");

        HashMap<String, String> evDetails = new HashMap<String, String>();

        evDetails.put("stop_ids", stopIds);
        evDetails.put("stop_name", stopName);

        FlurryAgent.logEvent("stopboard", evDetails);

        // Set before the request below because both callbacks call setRefreshComplete on this
        // layout.
        pullLayout = (PullToRefreshLayout)findViewById(R.id.pulldown_layout);
        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(this)
                        // We need to mark the ListView and it's Empty View as pullable
                        // This is because they are not direct descendants
                .allChildrenArePullable()
                .listener(this)
                .setup(pullLayout);

        // Fetch initial data
        api = AppSingleton.getInstance().getRestAdapter().create(StopangoAPI.class);

        // The first load sends an empty string where onRefreshStarted sends the session token.
        api.getStopboards(stopIds, "", initialStopsHandler);

        // stopName from the intent becomes the action bar title, and the home arrow is handled in
        // onOptionsItemSelected.
        actionBar = getSupportActionBar();
        actionBar.setTitle(stopName);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Register ourselves as the OnScrollListener
        getListView().setOnScrollListener(this);

        // Rows exist only after initialStopsHandler has set listAdapter, so the lookups below read
        // the row at the tapped position.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(StopboardActivity.this, TripActivity.class);

                // These five extra keys must match the ones TripActivity reads in its onCreate.
                intent.putExtra("connectionID", listAdapter.getItem(position).getConnectionID());
                intent.putExtra("lineNameColor", listAdapter.getItem(position).getLine().getTextColor());
                intent.putExtra("lineNameBackgroundColor", listAdapter.getItem(position).getLine().getColor());
                intent.putExtra("lineName", listAdapter.getItem(position).getLine().getName());
                intent.putExtra("transportTypeID", listAdapter.getItem(position).getLine().getMode());

                startActivity(intent);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending redraw so the runnable stops rescheduling itself after the activity
        // is gone.
        refresherHandler.removeCallbacks(refresherRunnable);
    }

    //endregion

    //region ActionBarPullToRefresh Override

    @Override
    public void onRefreshStarted(View view) {
        // Reuses the initial handler, so the result rebuilds the adapter and restarts the redraw.
        api.getStopboards(stopIds, AppSingleton.getInstance().getToken(), initialStopsHandler);
    }

    //endregion

    //region ListViewScrollListener Override

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    //endregion

    //region ActionBar Overrides

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen and returns to the previous one; the help item initializes
        // UserVoice before showing it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_uservoice:
                ((StopanGoApp) getApplication()).initUV();
                AppHelper.userVoiceShow(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion

}
