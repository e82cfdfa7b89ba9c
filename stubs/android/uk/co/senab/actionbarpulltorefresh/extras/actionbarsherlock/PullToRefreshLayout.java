// Stand-in for ActionBar-PullToRefresh 0.9 (not served; Maven Central has only 0.5, with another API):
// a downward drag that starts on a pullable view scrolled to its top, while the layout is enabled
// and not refreshing, starts a refresh; a text bar shows while it refreshes.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    private final DefaultHeaderTransformer headerTransformer;
    private final List<View> pullables = new ArrayList<View>();
    private OnRefreshListener listener;
    private boolean refreshing;
    private View pulled;
    private float downY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 12, 0, 12);
        header.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        header.setTextColor(Color.WHITE);
        header.setVisibility(GONE);
        // The header is a plain child at the top of this layout, whereas the library shows its
        // header over the action bar.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        headerTransformer = new DefaultHeaderTransformer(header);
    }

    /** Called by ActionBarPullToRefresh: null ids make every child pullable. */
    public void setPullable(int[] ids, OnRefreshListener listener) {
        this.listener = listener;
        pullables.clear();
        View header = headerTransformer.getHeaderView();
        if (ids == null) {
            for (int i = 0; i < getChildCount(); i++)
                if (getChildAt(i) != header) pullables.add(getChildAt(i));
        } else {
            for (int id : ids)
                if (findViewById(id) != null) pullables.add(findViewById(id));
        }
        header.bringToFront();
    }

    public DefaultHeaderTransformer getHeaderTransformer() {
        return headerTransformer;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        headerTransformer.getHeaderView().setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return track(event) || pulled != null;
    }

    private boolean track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulled = isEnabled() && !refreshing ? pullableAt(event.getX(), event.getY()) : null;
                return false;
            case MotionEvent.ACTION_MOVE:
                // A single move more than the touch slop below the down point starts the refresh
                // here; the library instead waits for a drag over a share of the view's height,
                // showing pull progress meanwhile.
                if (pulled == null || event.getY() - downY <= ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    return false;
                View view = pulled;
                pulled = null;
                setRefreshing(true);
                if (listener != null) listener.onRefreshStarted(view);
                return true;
            default:
                pulled = null;
                return false;
        }
    }

    private View pullableAt(float x, float y) {
        Rect bounds = new Rect();
        for (View view : pullables) {
            if (!view.isShown() || view.canScrollVertically(-1)) continue;
            view.getDrawingRect(bounds);
            offsetDescendantRectToMyCoords(view, bounds);
            if (bounds.contains((int) x, (int) y)) return view;
        }
        return null;
    }
}
