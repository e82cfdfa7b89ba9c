/*
 * Exercises the stopboard lists end to end: nearby paging and pull-to-refresh, the empty answer
 * far from stops, starring favourites and the favourites tab, opening a stopboard and then a trip,
 * and the two list adapters on their own. pull fires real touch events at the stub
 * PullToRefreshLayout, pullWithTheServerGone checks a failing refresh and restarts the server, and
 * assertTripIntent checks the extras a departure click puts. Steps that stop the server start it
 * again before going on, and each screen is also checked for leaving exactly one redraw queued
 * while alive and none once gone.
 */
package obtevio.stopango;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import obtevio.stopango.activities.StopanGoMainActivity;
import obtevio.stopango.activities.StopboardActivity;
import obtevio.stopango.activities.TripActivity;
import obtevio.stopango.activities.fragments.NearbyFragment;
import obtevio.stopango.adapters.ExpandableStopListAdapter;
import obtevio.stopango.adapters.StopListAdapter;
import obtevio.stopango.adapters.holders.LineHolder;
import obtevio.stopango.api.objects.StopTimeObject;
import obtevio.stopango.api.objects.StopboardObject;
import obtevio.stopango.server.StopangoServer;
import obtevio.stopango.utils.AppSingleton;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopboardListsTest {
    /**
     * Builds API objects straight from JSON text, so the adapter tests need no server.
     */
    private static final Gson GSON = new Gson();

    /** A downward drag on the pull layout around this list, with the list scrolled to its top. */
    static PullToRefreshLayout pull(ListView list) {
        // The stub only starts a pull on a view that cannot scroll further up, so the list is
        // moved to its first row and the looper idled to let that take effect.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = list;
        while (!(layout instanceof PullToRefreshLayout)) layout = (View) layout.getParent();
        long t = SystemClock.uptimeMillis();
        // Down at y 40, then a move to y 300: 260 px downward, far past the touch slop, which is
        // what starts the refresh; the point (100, 40) must fall inside the list's bounds.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        // The up ends the gesture so no tracking is left over for the next pull.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        return (PullToRefreshLayout) layout;
    }

    /** A pull while the server is gone ends its refresh and says so; the server then serves again. */
    static void pullWithTheServerGone(ListView list) throws Exception {
        // Stopped first, so the refresh that the pull starts fails.
        StopangoServer.stop();
        PullToRefreshLayout layout = pull(list);
        // The refresh flag drops once the failure has come back.
        StartApp.idleUntil(() -> !layout.isRefreshing());
        assertEquals("There was an error. Please try again.", ShadowToast.getTextOfLatestToast());
        StartApp.startServer();
    }

    /**
     * Every extra must equal the departure's own field; the -1 default makes a missing
     * transportTypeID fail.
     */
    static void assertTripIntent(Intent intent, StopTimeObject departure) {
        assertEquals(TripActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(departure.getConnectionID(), intent.getStringExtra("connectionID"));
        assertEquals(departure.getLine().getName(), intent.getStringExtra("lineName"));
        assertEquals(departure.getLine().getColor(), intent.getStringExtra("lineNameBackgroundColor"));
        assertEquals(departure.getLine().getTextColor(), intent.getStringExtra("lineNameColor"));
        assertEquals(departure.getLine().getMode(), intent.getIntExtra("transportTypeID", -1));
    }

    @Test
    public void nearbyPagesToItsEndAndAPullReloadsFromTheStart() throws Exception {
        NearbyFragment nearby = StartApp.nearby(StartApp.launch(52.2297, 21.0122));
        ListView list = nearby.getListView();
        // From the first 10 rows, each scroll to the last row loads one page: 10 to 20, then 20 to
        // 25 with the server's last 5.
        for (int groups : new int[]{20, 25}) {
            list.setSelection(list.getCount() - 1);
            StartApp.idleUntil(() -> nearby.getAdapter().getGroupCount() == groups);
        }
        // A third scroll past the end only toasts, and the count stays 25.
        list.setSelection(list.getCount() - 1);
        StartApp.idleUntil(() -> "No more results available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, nearby.getAdapter().getGroupCount());
        // The pull reloads from the start, dropping back to the first 10 rows.
        PullToRefreshLayout layout = pull(list);
        StartApp.idleUntil(() -> nearby.getAdapter().getGroupCount() == 10);
        // A reload must not stack a second redraw on the one already queued.
        assertEquals(1, StartApp.redrawsQueued(nearby));

        // A page that fails, with the server gone, leaves paging open for the next scroll.
        StopangoServer.stop();
        // The scroll starts a page request against the stopped server.
        list.setSelection(list.getCount() - 1);
        TextView header = layout.getHeaderTransformer().getHeaderView();
        // Waits until the header carries the paging text and, after the failure, refreshing has
        // ended.
        StartApp.idleUntil(() -> "Loading more results...".contentEquals(header.getText()) && !layout.isRefreshing());
        StartApp.startServer();
        list.setSelection(list.getCount() - 1);
        // With the server back the same scroll pages again, 10 to 20, so the failed page did not
        // close paging.
        StartApp.idleUntil(() -> nearby.getAdapter().getGroupCount() == 20);
    }

    @Test
    public void farFromEveryStopTheNearbyTabSaysSo() throws Exception {
        StopanGoMainActivity activity = StartApp.launch(50.0647, 19.9450);
        assertEquals(activity.getString(R.string.empty_stopboard_response),
                ((TextView) activity.findViewById(R.id.nearby_fragment_notification_text)).getText().toString());
    }

    @Test
    public void aStarAddsAFavouriteThatTheFavouritesTabListsExpandedAndRemovingTakesItOut() throws Exception {
        StopanGoMainActivity activity = StartApp.launch(52.2297, 21.0122);
        ExpandableListView nearby = (ExpandableListView) StartApp.nearby(activity).getListView();
        // Stars the first nearby row, Centrum.
        nearby.getChildAt(0).findViewById(R.id.favorite_star).performClick();
        SharedPreferences favorites = activity.getSharedPreferences("obtevio.FAVORITE_STOPS", Context.MODE_PRIVATE);
        // The favourite is kept in the obtevio.FAVORITE_STOPS preferences with the stopboard's ids
        // as the value; the key is not checked.
        assertTrue(favorites.getAll().containsValue("3,4"));

        // Tab 1 is the favourites tab.
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        ExpandableListView list = (ExpandableListView) activity.getSupportFragmentManager().findFragmentByTag("favorites")
                .getView().findViewById(android.R.id.list);
        // The favourite loads in the background, so the wait covers both its one group and that
        // group being expanded.
        StartApp.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1 && list.isGroupExpanded(0));
        assertEquals(View.GONE, activity.findViewById(R.id.favorites_missing_text).getVisibility());
        PullToRefreshLayout layout = pull(list);
        StartApp.idleUntil(() -> !layout.isRefreshing());
        // A pull reloads the same single favourite.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        Fragment favouritesTab = activity.getSupportFragmentManager().findFragmentByTag("favorites");
        assertEquals(1, StartApp.redrawsQueued(favouritesTab));

        // Flat position 1 is the first departure, since group 0 takes position 0 and is expanded;
        // the trip intent is checked against child (0, 0).
        list.performItemClick(null, 1, 0);
        assertTripIntent(shadowOf(activity).getNextStartedActivity(), (StopTimeObject) list.getExpandableListAdapter().getChild(0, 0));
        pullWithTheServerGone(list);

        // Unstarring in the favourites list takes the row out of the list and the preferences at
        // once, and the nearby row's star turns off again.
        list.getChildAt(0).findViewById(R.id.favorite_star).performClick();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertTrue(favorites.getAll().isEmpty());
        // A fresh group view shows the star as bound now, not a stale drawable.
        View nearbyRow = StartApp.nearby(activity).getAdapter().getGroupView(0, false, null, nearby);
        assertEquals(R.drawable.star_off,
                shadowOf(((ImageView) nearbyRow.findViewById(R.id.favorite_star)).getDrawable()).getCreatedFromResId());

        NearbyFragment nearbyTab = StartApp.nearby(activity);
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Removing both fragments must also take their pending redraws off the queue, so the sum
        // is 0.
        fragments.beginTransaction().remove(nearbyTab).remove(favouritesTab).commit();
        fragments.executePendingTransactions();
        assertEquals(0, StartApp.redrawsQueued(nearbyTab) + StartApp.redrawsQueued(favouritesTab));
    }

    @Test
    public void aStopboardOpensWithItsDeparturesAndADepartureOpensItsTrip() throws Exception {
        StopanGoMainActivity main = StartApp.launch(52.2297, 21.0122);
        ExpandableListView nearby = (ExpandableListView) StartApp.nearby(main).getListView();
        // Clicking group 0 starts StopboardActivity with that stopboard's ids and name.
        nearby.performItemClick(nearby.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("3,4", intent.getStringExtra("stop_ids"));
        assertEquals("Centrum", intent.getStringExtra("stop_name"));

        // The stopboard screen is built from the very intent the click produced, as the system
        // would.
        ActivityController<StopboardActivity> controller = Robolectric.buildActivity(StopboardActivity.class, intent).setup();
        StopboardActivity activity = controller.get();
        ListView list = activity.getListView();
        // Departures arrive in the background, so the test waits for the adapter.
        StartApp.idleUntil(() -> list.getAdapter() != null);
        assertEquals("Centrum", activity.getSupportActionBar().getTitle());
        StopTimeObject departure = (StopTimeObject) list.getAdapter().getItem(0);
        assertEquals("Centrum", departure.getStop().getName());
        // MixpanelAPI keeps one instance per token, so this is the activity's instance only if the
        // app passes the same token string; its distinct id must be the guest user's id.
        assertEquals(AppSingleton.getInstance().getUser().getId(),
                MixpanelAPI.getInstance(activity, "YOUR_MIXPANEL_TOKEN").getDistinctId());

        // The departure list has no header row, so position 0 is the first departure.
        list.performItemClick(null, 0, 0);
        assertTripIntent(shadowOf(activity).getNextStartedActivity(), departure);

        Object before = list.getAdapter();
        PullToRefreshLayout layout = pull(list);
        StartApp.idleUntil(() -> !layout.isRefreshing());
        // A pull sets a new adapter rather than refilling the old one.
        assertNotSame(before, list.getAdapter());
        assertEquals(1, StartApp.redrawsQueued(activity));
        pullWithTheServerGone(list);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // Destroying the activity must remove its queued redraw.
        controller.pause().stop().destroy();
        assertEquals(0, StartApp.redrawsQueued(activity));
    }

    private static StopboardObject stopboard(String id, String name) {
        // id and name go into the JSON unquoted-checked, so they must hold no quote or backslash.
        return GSON.fromJson("{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}", StopboardObject.class);
    }

    @Test
    public void appendingReplacesAnEqualStopboardAndAddsTheRestAndRemovingGoesById() {
        ArrayList<StopboardObject> dataset = new ArrayList<>(Arrays.asList(stopboard("1,2", "old"), stopboard("3", "C")));
        // The null arguments show the dataset operations need neither context nor inflater.
        ExpandableStopListAdapter adapter = new ExpandableStopListAdapter(null, null, dataset, null);
        adapter.appendDataset(new ArrayList<>(Arrays.asList(stopboard("1,2", "new"), stopboard("5", "E"))));
        // "1,2" matches the old entry, which is replaced in place by "new"; "5" is unknown and
        // goes to the end.
        assertEquals("[new, C, E]", names(adapter));
        adapter.removeStopboardById("1,2");
        assertEquals("[C, E]", names(adapter));
    }

    private static String names(ExpandableStopListAdapter adapter) {
        ArrayList<String> names = new ArrayList<>();
        for (StopboardObject stopboard : adapter.getDataset()) names.add(stopboard.getName());
        return names.toString();
    }

    private static StopTimeObject departure(DateTime time, boolean live, boolean clock12Hour) {
        return GSON.fromJson("{\"departure\":{\"ts\":\"" + time + "\",\"is_live\":" + live + ",\"clock12hour\":" + clock12Hour
                + "},\"line\":{\"name\":\"17\",\"mode\":0,\"color\":\"D32F2F\",\"text_color\":\"FFFFFF\"},"
                + "\"heading\":{\"name\":\"Wyścigi\"}}", StopTimeObject.class);
    }

    @Test
    public void aLineRowCountsDownSoonDeparturesShowsClockTimeForLaterOnesAndGraysGoneOnes() {
        // Tomorrow at 15:30 is always ahead and well past any countdown window, whenever the test
        // runs.
        DateTime afternoon = DateTime.now().plusDays(1).withTime(15, 30, 0, 0);
        StopListAdapter adapter = new StopListAdapter(LayoutInflater.from(RuntimeEnvironment.getApplication()),
                RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                departure(DateTime.now().plusSeconds(330), true, false), departure(afternoon, false, true),
                departure(afternoon, false, false), departure(DateTime.now().minusMinutes(2), false, false))));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        LineHolder soon = (LineHolder) adapter.getView(0, null, parent).getTag();
        assertEquals(View.VISIBLE, soon.getTimeSoonHolder().getVisibility());
        assertEquals(View.GONE, soon.getTimeHourHolder().getVisibility());
        // 330 s ahead, slightly less by the time the row binds, shows 5; starting half a minute
        // past a whole minute gives 5 whether the adapter rounds or floors.
        assertEquals("5", soon.getTimeSoonMinute().getText().toString());
        assertEquals(View.VISIBLE, soon.getLive().getVisibility());

        LineHolder twelve = (LineHolder) adapter.getView(1, null, parent).getTag();
        assertEquals(View.GONE, twelve.getTimeSoonHolder().getVisibility());
        // Hour and minute texts joined give 03:30: 15:30 on a 12-hour clock, with the half-day
        // marker shown.
        assertEquals("03:30", twelve.getTimeHour().getText() + "" + twelve.getTimeMinute().getText());
        assertEquals(View.VISIBLE, twelve.getTimeHalfday().getVisibility());
        assertEquals(View.GONE, twelve.getLive().getVisibility());
        LineHolder twentyFour = (LineHolder) adapter.getView(2, null, parent).getTag();
        assertEquals("15:30", twentyFour.getTimeHour().getText() + "" + twentyFour.getTimeMinute().getText());
        assertEquals(View.GONE, twentyFour.getTimeHalfday().getVisibility());

        View gone = adapter.getView(3, null, parent);
        // A departure already gone is drawn without a LineHolder tag.
        assertNull(gone.getTag());
        // Shifting the ARGB colour right by 24 leaves its alpha; 100 of 255 draws the gone
        // departure's direction faded.
        assertEquals(100, ((TextView) gone.findViewById(R.id.line_direction)).getCurrentTextColor() >>> 24);
        // A row without a holder is not reused as convertView: position 2 gets a new view.
        assertNotSame(gone, adapter.getView(2, gone, parent));
    }
}
