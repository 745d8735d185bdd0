// Stand-in for the ViewFlow library (org.taptwo.android.widget, not served): the indicator that a
// ViewFlow tells which page it shows.
package org.taptwo.android.widget;

import android.view.View;

/**
 * This stub has no onScrolled, which ViewFlow's indicator interface declares.
 */
public interface FlowIndicator {
    void setViewFlow(ViewFlow view);

    void onSwitched(View view, int position);
}
