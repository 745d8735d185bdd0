/*
 * Shows the media held by a capture helper in a swipeable browser with a position counter, and
 * deletes the current item after the user confirms it in an action sheet. The helper is handed
 * over through a static field that open sets before starting the activity, and onCreate reads its
 * media list; if no helper was set, the screen finishes at once. The activity is both data source
 * and delegate for the browser. count and getMedia read the same list that removeCurrentMedia
 * shrinks, and the browser is told to refresh after each removal.
 */
package cn.bridaren.shuidi.ui.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.other.MediaCaptuerHelper;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.viewpager.MediaBrowser;

import java.util.ArrayList;

public class ActivityCaptureBrowser extends ActivityClearDrawables
        implements View.OnClickListener, MediaBrowser.MediaBrowserDelegate,
        MediaBrowser.MediaBrowserDataSource, SDEditSheet.OnEditItemSelectedListener {
    /**
     * Assigned only in open and read in onCreate, so the helper reaches the new activity without
     * going through the Intent.
     */
    private static MediaCaptuerHelper sCaptuerHelper;
    private TextView textMediaCount;
    private MediaBrowser mediaBrowser;
    /**
     * Holds the list returned by medias(); count and getMedia read it and removeCurrentMedia
     * removes from it, so the browser sees each deletion.
     */
    private ArrayList<? extends IMedia> medias;
    private SDEditSheet actionSheet;

    /**
     * Tags handed to the action sheet and passed back to onEditItemSelected to tell which item was
     * picked.
     */
    private static final int kTagActionConfirmDelete = 27;
    private static final int kTagActionCancleDelete = 28;

    public static void open(final Activity activity,
                            final MediaCaptuerHelper captuerHelper) {
        sCaptuerHelper = captuerHelper;
        Intent intent = new Intent(activity, ActivityCaptureBrowser.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_browser);
        // With no helper there is nothing to browse, so the screen closes before any views are
        // wired and the view fields stay null.
        if (sCaptuerHelper == null) {
            finish();
        } else {
            medias = sCaptuerHelper.medias();
            getViews();
            setListener();

            actionSheet = new SDEditSheet(this, this);
            actionSheet.addEditItem("确定删除", kTagActionConfirmDelete,
                    SDEditSheet.EditType.kDestructAction);
            actionSheet.addEditItem("取消", kTagActionCancleDelete,
                    SDEditSheet.EditType.kCancelAction);
        }
    }

    @Override
    protected void onDestroy() {
        // mediaBrowser is still null when onCreate finished early for a missing helper, hence the
        // check.
        if (mediaBrowser != null) {
            mediaBrowser.clear();
        }
        super.onDestroy();
    }

    private void getViews() {
        textMediaCount = (TextView) findViewById(R.id.textMediaCount);
        mediaBrowser = (MediaBrowser) findViewById(R.id.mediaBrowser);
    }

    private void setListener() {
        mediaBrowser.setDelegate(this);
        // Opens on the last item, index size - 1: with three media the browser starts at index 2
        // and the counter shows 3/3.
        mediaBrowser.setDataSource(this, medias.size() - 1);
        findViewById(R.id.bnBack).setOnClickListener(this);
        findViewById(R.id.bnTrash).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.bnBack:
            finish();
            break;
        case R.id.bnTrash:
            actionSheet.show();
            break;
        default:
            break;
        }
    }

    private void removeCurrentMedia() {
        // Removes the item at the browser's current index; if that empties the list, the screen
        // closes instead of refreshing an empty browser.
        medias.remove(mediaBrowser.getCurrentMediaIndex());
        if (medias.isEmpty()) {
            finish();
        } else {
            mediaBrowser.notidifyDataSourceChanged();
        }
    }

    // /////////////////////////////////////
    // for MediaBroswerDataSource

    @Override
    public int count() {
        return medias.size();
    }

    @Override
    public IMedia getMedia(final int index) {
        return medias.get(index);
    }

    // /////////////////////////////////////
    // for MediaBroswerDelegate
    @Override
    public void hideBar() {
    }

    @Override
    public void toggleBar() {
    }

    @Override
    public void onMediaChanged(final IMedia media) {
        // The counter is 1-based: with current index 0 of five media it shows 1/5.
        textMediaCount.setText(String.format("%d/%d",
                mediaBrowser.getCurrentMediaIndex() + 1, medias.size()));
    }

    // //////////////////////////////////////
    // for OnEditItemSelectedListener
    @Override
    public void onEditItemSelected(final int tag) {
        // Only the confirm tag deletes; the cancel tag does nothing here.
        if (tag == kTagActionConfirmDelete) {
            removeCurrentMedia();
        }
    }
}
