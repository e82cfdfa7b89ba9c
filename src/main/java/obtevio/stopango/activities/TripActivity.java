/*
 * Shows the stops of one connection picked on the stop board. onCreate reads the connection id and
 * line display details from the intent extras, logs analytics and requests the connection. When it
 * arrives, the callback builds a header with the final destination, mode icon and a line badge
 * coloured from the hex extras, then installs a TripListAdapter. An empty response or a failed
 * request instead shows the error text.
 */
package obtevio.stopango.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import obtevio.stopango.R;
import obtevio.stopango.StopanGoApp;
import obtevio.stopango.adapters.TripListAdapter;
import obtevio.stopango.adapters.holders.TripHeaderHolder;
import obtevio.stopango.api.interfaces.StopangoAPI;
import obtevio.stopango.api.objects.ConnectionPointObject;
import obtevio.stopango.api.responseObjects.ConnectionResponseObject;
import obtevio.stopango.utils.AppHelper;
import obtevio.stopango.utils.AppSingleton;

public class TripActivity extends SherlockListActivity {

    //region members

    private StopangoAPI api;
    private String connectionID;
    private String lineNameColor;
    private String lineNameBackgroundColor;
    private String lineName;
    /**
     * Index into AppHelper.modeImagesArray for the header icon, so it must lie within that array's
     * bounds.
     */
    private int transportTypeID;
    private ActionBar actionBar;
    private TextView errorMessage;
    private MixpanelAPI mixpanelAPI;

    //endregion

    //region Handlers

    private final Callback<ConnectionResponseObject> connectionCallback = new Callback<ConnectionResponseObject>(){

        @Override
        public void success(ConnectionResponseObject connectionResponseObject, Response response) {
            if (connectionResponseObject != null && connectionResponseObject.getConnection() != null) {
                // Hides any error text from before, since this path shows real data.
                errorMessage.setVisibility(View.INVISIBLE);
                ConnectionPointObject[] connectionPoints = connectionResponseObject.getConnection().getConnectionPoints();

                // initialize the header
                View header  = getLayoutInflater().inflate(R.layout.trip_header, null, false);
                TripHeaderHolder headerHolder = new TripHeaderHolder(header);

                // The heading is the toPlace name of the last connection point, the end of the
                // trip.
                headerHolder.getDirection().setText(connectionPoints[connectionPoints.length - 1].getToPlace().getName());
                headerHolder.getTransportType().setImageResource(AppHelper.modeImagesArray[transportTypeID]);
                headerHolder.getLineName().setText(lineName);
                GradientDrawable border = (GradientDrawable) getResources().getDrawable(R.drawable.line_name_border);
                // The extras hold hex colours without a leading '#', e.g. "FF0000" becomes
                // "#FF0000"; Color.parseColor throws IllegalArgumentException on any other form.
                border.setColor(Color.parseColor("#" + lineNameBackgroundColor));
                headerHolder.getLineName().setBackgroundDrawable(border);
                headerHolder.getLineName().setTextColor(Color.parseColor("#" + lineNameColor));

                // Added as a non-selectable header before setListAdapter, because on platform
                // versions before 4.4 adding a header after the adapter is set throws.
                getListView().addHeaderView(header,null,false);

                TripListAdapter adapter = new TripListAdapter(getLayoutInflater(), connectionResponseObject.getConnection());
                setListAdapter(adapter);

            } else {
                // A response without a connection is treated the same as a failed request.
                errorMessage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            errorMessage.setVisibility(View.VISIBLE);
        }
    };

    //endregion

    //region Overrides

    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.trip_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_layout);

        // get the intent info
        Bundle infoPack = getIntent().getExtras();
        // Without extras every field keeps its default: null strings and 0 for transportTypeID,
        // and connectionID is sent as null.
        if (infoPack != null) {
            connectionID = infoPack.getString("connectionID");
            lineNameColor = infoPack.getString("lineNameColor");
            lineNameBackgroundColor = infoPack.getString("lineNameBackgroundColor");
            lineName = infoPack.getString("lineName");
            // Bundle.getInt returns 0 when the key is missing or holds another type.
            transportTypeID = infoPack.getInt("transportTypeID");
        }

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        HashMap<String, String> evDetails = new HashMap<String, String>();

        evDetails.put("lineName", lineName);

        FlurryAgent.logEvent("trip", evDetails);

        // fetch the data
        api = AppSingleton.getInstance().getRestAdapter().create(StopangoAPI.class);

        // The callback uses errorMessage, which is assigned a few lines later; this works because
        // the reply is delivered later on the main thread, after onCreate returns.
        api.getConnections(connectionID, AppSingleton.getInstance().getToken(), connectionCallback);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        errorMessage = (TextView)findViewById(R.id.trip_error_message);

        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        // Any exception here, for example when no user is stored, is caught so the trip still
        // loads untracked.
        try {
            mixpanelAPI.identify(AppSingleton.getInstance().getUser().getId());
            mixpanelAPI.getPeople().identify(AppSingleton.getInstance().getUser().getId());
            mixpanelAPI.track("Trip visited", null);
        } catch (Exception e) {
            // if the user is not logged in
        }
    }

    // endregion

    //region ActionBar Overrides

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this screen, returning to the stop board that opened it; the help item
        // sets up UserVoice and then shows it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_uservoice:
                // initialize uservoice
                ((StopanGoApp) getApplication()).initUV();
                // show the help screen
                AppHelper.userVoiceShow(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion

}
