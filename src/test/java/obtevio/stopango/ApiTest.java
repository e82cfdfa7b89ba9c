/*
 * Exercises each StopangoAPI call through the RestAdapter that AppSingleton holds, created after
 * StartApp.startServer runs before every test. The calls are asynchronous, so the call helper
 * hands a callback to one request and spins the main looper through StartApp.idleUntil until an
 * answer lands. It then returns the body or throws the RetrofitError. The tests pin down behaviour
 * the app relies on: guest login, paging by offset, name search, lookup by ids, locality order and
 * connection lookup, including the null answers for unknown ids.
 */
package obtevio.stopango;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import obtevio.stopango.api.interfaces.StopangoAPI;
import obtevio.stopango.api.objects.ConnectionPointObject;
import obtevio.stopango.api.objects.StopTimeObject;
import obtevio.stopango.api.objects.StopboardObject;
import obtevio.stopango.api.responseObjects.ConnectionResponseObject;
import obtevio.stopango.api.responseObjects.LoginGuestResponseObject;
import obtevio.stopango.api.responseObjects.StopboardsResponseObject;
import obtevio.stopango.utils.AppSingleton;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Every StopangoAPI method, as the app builds it, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private static final String LL = "52.2297,21.0122";
    private StopangoAPI api;

    @Before
    public void startServer() throws Exception {
        StartApp.startServer();
        api = AppSingleton.getInstance().getRestAdapter().create(StopangoAPI.class);
    }

    /** Makes one call and runs the main looper until its callback answers; a failure is thrown. */
    static <T> T call(Consumer<Callback<T>> request) throws Exception {
        // A one-element array is used because the anonymous callback cannot assign a local
        // variable; it holds either the body or the error.
        Object[] answer = new Object[1];
        request.accept(new Callback<T>() {
            public void success(T t, Response response) { answer[0] = t; }
            public void failure(RetrofitError error) { answer[0] = error; }
        });
        // Callbacks are delivered on the main looper, so the looper must run until one of them has
        // stored something.
        StartApp.idleUntil(() -> answer[0] != null);
        // Rethrown so a test can catch it and read the HTTP status.
        if (answer[0] instanceof RetrofitError) throw (RetrofitError) answer[0];
        @SuppressWarnings("unchecked") T t = (T) answer[0];
        return t;
    }

    @Test
    public void loginIssuesAGuestTokenAndRefusesAMissingField() throws Exception {
        LoginGuestResponseObject login = ApiTest.<LoginGuestResponseObject>call(cb -> api.login("app", "device-1", cb));
        assertFalse(login.getToken().isEmpty());
        // The user id is "guest-" followed by the device uuid sent.
        assertEquals("guest-device-1", login.getUser().getId());
        try {
            // A missing app id must fail with HTTP 400.
            ApiTest.<LoginGuestResponseObject>call(cb -> api.login(null, "device-1", cb));
            fail();
        } catch (RetrofitError e) {
            assertEquals(400, e.getResponse().getStatus());
        }
    }

    @Test
    public void nearbyStopboardsComePageByPageByDistanceUntilAnEmptyPage() throws Exception {
        // Offsets step by the page size of 10: 0 and 10 give full pages, 20 gives the last 5, and
        // 25 gives an empty array, so there are 25 stopboards in all.
        StopboardObject[] first = ApiTest.<StopboardsResponseObject>call(cb -> api.getStopboards(LL, "t", 0, cb)).getStopboards();
        assertEquals(10, first.length);
        // The nearest stopboard comes first, and it groups two stops.
        assertEquals("3,4", first[0].getId());
        assertEquals(2, first[0].getStops().length);
        StopTimeObject departure = first[0].getStopTimes()[0];
        // Departures lie at most a minute in the past.
        assertTrue(departure.getDepartureDateTime().isAfter(DateTime.now().minusMinutes(1)));
        assertEquals("Centrum", departure.getStop().getName());
        assertNotNull(departure.getHeading().getName());
        assertNotNull(departure.getConnectionID());
        assertEquals(10, ApiTest.<StopboardsResponseObject>call(cb -> api.getStopboards(LL, "t", 10, cb)).getStopboards().length);
        assertEquals(5, ApiTest.<StopboardsResponseObject>call(cb -> api.getStopboards(LL, "t", 20, cb)).getStopboards().length);
        assertEquals(0, ApiTest.<StopboardsResponseObject>call(cb -> api.getStopboards(LL, "t", 25, cb)).getStopboards().length);
        // getNearbyStopboards starts with the same nearest stopboard as offset 0.
        assertEquals("3,4", ApiTest.<StopboardsResponseObject>call(cb -> api.getNearbyStopboards(LL, "t", cb)).getStopboards()[0].getId());
    }

    @Test
    public void stopboardsByNameAndByIds() throws Exception {
        StopboardObject[] plac = ApiTest.<StopboardsResponseObject>call(cb -> api.getStopboards(LL, "t", "plac", cb)).getStopboards();
        assertEquals(4, plac.length);
        // Name search matches by prefix and ignores case, since the query plac finds names
        // starting with Plac.
        for (StopboardObject stopboard : plac) assertTrue(stopboard.getName().startsWith("Plac"));
        StopboardObject[] centrum = ApiTest.<StopboardsResponseObject>call(cb -> api.getStopboards("3,4", "t", cb)).getStopboards();
        assertEquals("Centrum", centrum[0].getName());
        assertEquals(1, centrum.length);
        // An unknown id gives a null array, not an empty one.
        assertNull(ApiTest.<StopboardsResponseObject>call(cb -> api.getStopboards("999", "t", cb)).getStopboards());
    }

    @Test
    public void localitiesComeNearestFirst() throws Exception {
        assertEquals("Kraków", ApiTest.<obtevio.stopango.api.responseObjects.LocalitiesResponseObject>call(
                cb -> api.getLocalities("50.06", "19.94", "t", cb)).getLocalities()[0].getName());
    }

    @Test
    public void aDeparturesConnectionRunsToItsTripsLastStopAndAnUnknownOneHasNone() throws Exception {
        StopTimeObject departure = ApiTest.<StopboardsResponseObject>call(cb -> api.getStopboards("1", "t", cb))
                .getStopboards()[0].getStopTimes()[0];
        ConnectionPointObject point = ApiTest.<ConnectionResponseObject>call(
                cb -> api.getConnections(departure.getConnectionID(), "t", cb)).getConnection().getConnectionPoints()[0];
        assertEquals("Plac Bankowy", point.getPlace().getName());
        // The connection's first point is the departure itself, at the same timestamp, and it runs
        // to the trip's last stop.
        assertEquals(departure.getDeparture().getTs(), point.getTime().getTs());
        assertEquals("Wyścigi", point.getToPlace().getName());
        assertEquals(6, point.getTripStopTimes().length);
        assertEquals("17", point.getLine().getName());
        // An unknown connection id gives a null connection rather than an error.
        assertNull(ApiTest.<ConnectionResponseObject>call(cb -> api.getConnections("0-1-99", "t", cb)).getConnection());
    }
}
