/*
 * Restarts the album load after a failure. It hides the failure view and shows the progress HUD,
 * then asks the activity's albumLoader to query again, passing the activity.
 */
package cn.bridaren.shuidi.ui.friendDynamic;

import android.view.View;

import cn.bridaren.shuidi.ui.views.LoadFailRetryListener;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

/**
 * Loads the friend's dynamic album again when its load-failure view is tapped.
 */
class ShowRetryListener implements LoadFailRetryListener {
    private final ActivityDynamicAlbumShowForFriendDynamic activity;

    ShowRetryListener(ActivityDynamicAlbumShowForFriendDynamic activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFailRetryClicked() {
        activity.loadFailView.setVisibility(View.GONE);
        SDProgressHUD.showProgressHUB(activity);
        activity.albumLoader.query(activity);
    }
}
