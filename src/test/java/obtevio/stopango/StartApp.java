package obtevio.stopango;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import obtevio.stopango.activities.StopanGoMainActivity;
import obtevio.stopango.activities.fragments.NearbyFragment;
import obtevio.stopango.adapters.ExpandableStopListAdapter;
import obtevio.stopango.adapters.holders.StopboardHolder;
import obtevio.stopango.server.StopangoServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as Android would run it, under Robolectric: mvn test -Dtest=StartApp -Dll=LAT,LON
 * starts the server stand-in, launches StopanGoMainActivity with that device location, lets the
 * looper run until the answers are in, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without -Dll the same coordinates as the other tests are used; the value must be two
        // numbers split by one comma, or the parse or the ll[1] lookup throws.
        String[] ll = System.getProperty("ll", "52.2297,21.0122").split(",");
        System.out.println(screen(launch(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]))));
    }

    /** Starts the server stand-in, then the launcher at this location, and waits for its nearby list. */
    public static StopanGoMainActivity launch(double lat, double lon) throws Exception {
        // The server goes up before the activity is built, since the activity's requests need it
        // to answer.
        Application app = startServer();
        // Robolectric's shadow application then answers permission checks for both fine and coarse
        // location as granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands this fix out from getLastKnownLocation for the GPS
        // provider; nothing moves it afterwards.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // setup() runs create, start, postCreate, resume and visible, so the activity ends in the
        // state of a launched screen.
        StopanGoMainActivity activity = Robolectric.buildActivity(StopanGoMainActivity.class).setup().get();
        final NearbyFragment nearby = nearby(activity);
        // Either outcome ends the wait: an adapter once stops came back, or the visible
        // notification text when the answer is empty, as far from every stop.
        idleUntil(() -> nearby.getAdapter() != null
                || activity.findViewById(R.id.nearby_fragment_notification_text).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Starts the server stand-in at the api_endpoint setting, once. */
    public static Application startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StopangoServer.start(app.getString(R.string.api_endpoint));
        return app;
    }

    public static NearbyFragment nearby(StopanGoMainActivity activity) {
        // Looked up by the tag "nearby"; a missing fragment gives null, which the cast lets
        // through and later calls would throw on.
        return (NearbyFragment) activity.getSupportFragmentManager().findFragmentByTag("nearby");
    }

    /** Runs the main looper until done holds, as answers arrive from the server's threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idle plus a 10 ms sleep, so about ten seconds before giving up;
        // the condition is checked first, so one already true costs no idling.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep leaves time for work on other threads to post its result before the next
            // idle.
            Thread.sleep(10);
        }
        // One last check after the loop, so an answer that lands in the final round still passes.
        assertTrue("the screen did not get its answer", done.getAsBoolean());
    }

    /** How many of this screen's 10-s redraws wait in the main looper's queue. */
    public static int redrawsQueued(Object screen) {
        // The screen must have a field named refresherRunnable; ReflectionHelpers reads it even
        // when private.
        Runnable redraw = ReflectionHelpers.getField(screen, "refresherRunnable");
        int queued = 0;
        // Walks the MessageQueue's linked list from mMessages through next, counting messages
        // whose callback is that very Runnable instance, as posting it puts there; 1 means one
        // redraw pending, 0 that it was removed.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
             m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() == redraw) queued++;
        return queued;
    }

    /** The tabs, the selected one in brackets, then each nearby stopboard row: star, name, distance. */
    public static String screen(StopanGoMainActivity activity) {
        StringBuilder screen = new StringBuilder();
        ActionBar actionBar = activity.getSupportActionBar();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            String tab = actionBar.getTabAt(i).getText().toString();
            // The selected tab is bracketed and the others padded with a space each side, so each
            // tab takes its name's length plus two: Nearby selected, then Favourites, gives
            // "[Nearby] Favourites ".
            screen.append(i == actionBar.getSelectedNavigationIndex() ? "[" + tab + "]" : " " + tab + " ");
        }
        screen.append('\n');
        TextView notification = (TextView) activity.findViewById(R.id.nearby_fragment_notification_text);
        // The notification line appears only while its view is visible.
        if (notification.getVisibility() == View.VISIBLE) screen.append(notification.getText()).append('\n');
        ExpandableStopListAdapter adapter = nearby(activity).getAdapter();
        ExpandableListView list = (ExpandableListView) nearby(activity).getListView();
        // A null adapter, when no stops came back, leaves the rows out.
        for (int group = 0; adapter != null && group < adapter.getGroupCount(); group++) {
            // A null convertView makes the adapter build and bind a fresh row, whose tag must be a
            // StopboardHolder.
            StopboardHolder row = (StopboardHolder) adapter.getGroupView(group, false, null, list).getTag();
            // Robolectric's drawable shadow remembers the resource the drawable was created from,
            // which tells the filled star from the empty one.
            boolean favourite = shadowOf(row.getFavoriteStar().getDrawable()).getCreatedFromResId() == R.drawable.star_on;
            screen.append(favourite ? "★ " : "☆ ").append(row.getStopboardName().getText())
                  .append("  ").append(row.getStopboardDistanceText().getText()).append('\n');
        }
        return screen.toString();
    }
}
