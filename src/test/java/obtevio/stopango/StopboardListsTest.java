package obtevio.stopango;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import obtevio.stopango.activities.StopanGoMainActivity;
import obtevio.stopango.activities.fragments.NearbyFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopboardListsTest {

    /** A downward drag on the pull layout around this list. */
    static void pull(View list) {
        View layout = list;
        while (!(layout instanceof PullToRefreshLayout)) layout = (View) layout.getParent();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void nearbyPagesToItsEndAndAPullReloadsFromTheStart() throws Exception {
        StopanGoMainActivity activity = StartApp.launch(52.2297, 21.0122);
        NearbyFragment nearby = StartApp.nearby(activity);
        ExpandableListView list = (ExpandableListView) nearby.getListView();
        System.out.println("count " + list.getCount() + " h " + list.getHeight() + " children " + list.getChildCount() + " last " + list.getLastVisiblePosition());
        for (int page = 0; page < 4; page++) {
            list.setSelection(list.getCount() - 1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("count " + list.getCount() + " last " + list.getLastVisiblePosition());
            int before = nearby.getAdapter().getGroupCount();
            StartApp.idleUntil(() -> nearby.getAdapter().getGroupCount() > before || "No more results available".equals(ShadowToast.getTextOfLatestToast()));
            System.out.println("groups " + nearby.getAdapter().getGroupCount() + " toast " + ShadowToast.getTextOfLatestToast());
        }
        list.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pull(list);
        StartApp.idleUntil(() -> nearby.getAdapter().getGroupCount() == 10);
    }
}
