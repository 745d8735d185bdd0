package cn.bridaren.shuidi.ui.friendDynamic;

import android.view.View;

import cn.bridaren.shuidi.ui.widget.SDAlertDlg;

/**
 * Answer to "download failed, retry?": retrying downloads the album again, declining puts the play
 * button back in place of the progress bar.
 */
class DownloadRetryListener implements SDAlertDlg.SDAlertDlgClickListener {
    /**
     * Reads the activity's fields directly, so they must stay visible within the package.
     */
    private final ActivityDynamicAlbumShowForFriendDynamic activity;

    DownloadRetryListener(ActivityDynamicAlbumShowForFriendDynamic activity) {
        this.activity = activity;
    }

    @Override
    public void onAlertDlgClicked(boolean retry) {
        if (retry) {
            // Retrying restarts the whole download; the progress bar is left showing.
            activity.album.preparePlay(activity);
        } else {
            activity.progressBar.setVisibility(View.GONE);
            activity.playButton.setVisibility(View.VISIBLE);
        }
    }
}
