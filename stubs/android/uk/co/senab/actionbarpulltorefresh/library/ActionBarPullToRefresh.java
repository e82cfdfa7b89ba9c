// Stand-in for ActionBar-PullToRefresh 0.9 (not served; Maven Central has only 0.5, with another API):
// the builder that wires a PullToRefreshLayout to its pullable views and listener.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        // The activity is ignored here; the library uses it to put the header view into the
        // activity's window.
        return new SetupWizard();
    }

    public static class SetupWizard {
        private ViewGroup insertInto;
        private int[] pullableIds;
        private OnRefreshListener listener;

        /** Every child of the layout starts a pull (the default). */
        public SetupWizard allChildrenArePullable() {
            pullableIds = null;
            return this;
        }

        /** Only the views with these ids, anywhere inside the layout, start a pull. */
        public SetupWizard theseChildrenArePullable(int... ids) {
            pullableIds = ids;
            return this;
        }

        /** The group's children move into the layout, which takes their place in the group. */
        public SetupWizard insertLayoutInto(ViewGroup group) {
            insertInto = group;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            if (insertInto != null) {
                while (insertInto.getChildCount() > 0) {
                    View child = insertInto.getChildAt(0);
                    insertInto.removeViewAt(0);
                    layout.addView(child, child.getLayoutParams());
                }
                insertInto.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            layout.setPullable(pullableIds, listener);
        }
    }
}
