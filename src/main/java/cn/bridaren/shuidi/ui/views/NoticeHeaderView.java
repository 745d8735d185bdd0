package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A notice above a list that tells the medias are being synchronised with the server.
 */
public class NoticeHeaderView extends FrameLayout {
    private final TextView syncNotice;

    public NoticeHeaderView(Context context) {
        super(context);
        syncNotice = new TextView(context);
        syncNotice.setText("正在同步照片…");
        // The notice shows from construction until hideSyncNotice.
        addView(syncNotice);
    }

    public void showSyncNotice() {
        syncNotice.setVisibility(VISIBLE);
    }

    public void hideSyncNotice() {
        // GONE rather than INVISIBLE, so the hidden notice takes no height.
        syncNotice.setVisibility(GONE);
    }
}
