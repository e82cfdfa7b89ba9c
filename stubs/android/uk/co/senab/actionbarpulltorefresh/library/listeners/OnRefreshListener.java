// Stand-in for ActionBar-PullToRefresh 0.9 (not served; Maven Central has only 0.5, with another API).
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface OnRefreshListener {
    /** Called with the pulled view once a pull starts a refresh. */
    void onRefreshStarted(View view);
}
