package cn.bridaren.shuidi.ui.main;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;

/**
 * The row of shortcuts above the main screen's photos: theme albums, time line and photo albums.
 * The entries are turned off while there is no child.
 */
public class ShortcutHeaderView extends LinearLayout {
    private static final int[] kEntryIds = {R.id.bottom_bar_theme_album, R.id.bottom_bar_time_line, R.id.bottom_bar_photo_album};

    public ShortcutHeaderView(Context context) {
        super(context);
        for (int id : kEntryIds) {
            ImageView entry = new ImageView(context);
            // The ids let setEntriesEnabled find each entry again, so no other child of this view
            // may reuse them.
            entry.setId(id);
            // Width 0 with weight 1 gives the three entries equal shares of the row.
            addView(entry, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void enableEntries() {
        setEntriesEnabled(true);
    }

    public void disableEntries() {
        setEntriesEnabled(false);
    }

    private void setEntriesEnabled(boolean enabled) {
        // Turns all three entries on or off together.
        for (int id : kEntryIds)
            findViewById(id).setEnabled(enabled);
    }
}
