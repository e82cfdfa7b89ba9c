package obtevio.stopango;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obtevio.stopango.activities.TripActivity;
import obtevio.stopango.api.interfaces.StopangoAPI;
import obtevio.stopango.api.objects.StopTimeObject;
import obtevio.stopango.api.responseObjects.StopboardsResponseObject;
import obtevio.stopango.server.StopangoServer;
import obtevio.stopango.utils.AppSingleton;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TripActivityTest {

    /** TripActivity started with the extras that StopboardActivity's item click puts for this departure. */
    private static TripActivity trip(StopTimeObject departure, String connectionID) {
        // The same keys that assertTripIntent checks, so the screen starts as it would from a
        // departure click.
        Intent intent = new Intent().putExtra("connectionID", connectionID)
                .putExtra("lineNameColor", departure.getLine().getTextColor())
                .putExtra("lineNameBackgroundColor", departure.getLine().getColor())
                .putExtra("lineName", departure.getLine().getName())
                .putExtra("transportTypeID", departure.getLine().getMode());
        // setup() runs the lifecycle to resumed, which sends the trip request.
        return Robolectric.buildActivity(TripActivity.class, intent).setup().get();
    }

    private static StopTimeObject firstDepartureFromPlacBankowy() throws Exception {
        // The server goes up before the API is created, so the call reaches it.
        StartApp.startServer();
        StopangoAPI api = AppSingleton.getInstance().getRestAdapter().create(StopangoAPI.class);
        // The first departure of the first stopboard the server returns for this request.
        return ApiTest.<StopboardsResponseObject>call(cb -> api.getStopboards("1", "t", cb)).getStopboards()[0].getStopTimes()[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aTripShowsItsHeaderAndItsStopsWithMinutesSinceTheStart() throws Exception {
        StopTimeObject departure = firstDepartureFromPlacBankowy();
        TripActivity activity = trip(departure, departure.getConnectionID());
        ListView list = activity.getListView();
        StartApp.idleUntil(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        // One header row plus eight stop rows.
        assertEquals(1 + 8, rows.getCount());

        View header = rows.getView(0, null, list);
        assertEquals("Wyścigi", text(header, R.id.line_direction));
        assertEquals("17", text(header, R.id.trip_line_name));
        View start = rows.getView(1, null, list);
        assertEquals("Plac Bankowy", text(start, R.id.trip_stop_name));
        // The starting stop shows the departure time as HH:mm.
        assertEquals(departure.getDepartureDateTime().toString("HH:mm"), text(start, R.id.trip_stop_time));
        View second = rows.getView(2, null, list);
        assertEquals("Ratusz Arsenał", text(second, R.id.trip_stop_name));
        // The indicator counts minutes since the start: the second stop is 2 minutes on.
        assertEquals("2", text(second, R.id.trip_indicator));
        View end = rows.getView(8, null, list);
        assertEquals("Wyścigi", text(end, R.id.trip_stop_name));
        // The last stop comes 14 minutes after the departure, so its time is departure plus 14 and
        // its indicator 14.
        DateTime arrival = departure.getDepartureDateTime().plusMinutes(14);
        assertEquals(arrival.toString("HH:mm"), text(end, R.id.trip_stop_time));
        assertEquals("14", text(end, R.id.trip_indicator));
    }

    @Test
    public void anUnknownConnectionOrAnUnreachableServerShowsTheErrorText() throws Exception {
        StopTimeObject departure = firstDepartureFromPlacBankowy();
        View unknown = trip(departure, "0-1-99").findViewById(R.id.trip_error_message);
        StartApp.idleUntil(() -> unknown.getVisibility() == View.VISIBLE);
        StopangoServer.stop();
        // The same real connection, now with the server stopped.
        View unreachable = trip(departure, departure.getConnectionID()).findViewById(R.id.trip_error_message);
        StartApp.idleUntil(() -> unreachable.getVisibility() == View.VISIBLE);
    }
}
