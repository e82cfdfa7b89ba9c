// Stand-in for ActionBar-PullToRefresh 0.9 (not served; Maven Central has only 0.5, with another API):
// the header is a plain text bar that PullToRefreshLayout shows while it refreshes.
package uk.co.senab.actionbarpulltorefresh.library;

import android.widget.TextView;

/**
 * Wraps the given TextView as the header, starting with fixed refreshing text.
 */
public class DefaultHeaderTransformer {
    private final TextView header;

    public DefaultHeaderTransformer(TextView header) {
        this.header = header;
        header.setText("Refreshing...");
    }

    public TextView getHeaderView() {
        return header;
    }

    public void setRefreshingText(CharSequence text) {
        header.setText(text);
    }
}
