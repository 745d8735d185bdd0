/*
 * Lets the user select media from a failed upload and then either delete them or queue them for
 * another upload. onCreate takes the media manager and the result set from static fields set by
 * start, and finishes at once if either is missing. Tapping an item toggles its check and adds or
 * removes its media in selectedItems, which drives the count label and the colour and clickability
 * of the delete and retry buttons. Both buttons open a confirm dialog, and onDialogItemClick tells
 * the two apart by the ids given when each dialog's item was added.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.ui.widget.list.OnItemClickedListener;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.upload.batch.MediaBatch;
import cn.bridaren.shuidi.background.upload.batch.MediaManager;
import cn.bridaren.shuidi.background.data.media.MediaEntry;
import cn.bridaren.shuidi.background.data.media.MediaRecord;
import cn.bridaren.shuidi.background.data.media.result.UploadItem;
import cn.bridaren.shuidi.background.data.media.result.UploadResult;
import cn.bridaren.shuidi.background.data.media.result.UploadResultSet;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.tools.CheckableItemView;
import cn.bridaren.shuidi.ui.views.ConfirmDialog;
import cn.bridaren.shuidi.ui.views.DialogListener;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ActivityMediaUploadErrorResultEdit extends ActivityClearDrawables implements View.OnClickListener, OnItemClickedListener, DialogListener {
    /**
     * These statics hold a single pending handover, so a second start before onCreate runs
     * overwrites the first.
     */
    private static MediaBatch pendingMedia;
    private static UploadResult pendingResult;

    private NavigationBar navigationBar;
    private TextView countText;
    private TextView retryButton;
    private TextView deleteButton;
    private ListView listView;
    private MediaErrorAdapter adapter;

    MediaManager mediaManager;
    private UploadResult result;

    protected HashSet selectedItems;
    private UploadResultSet resultList;
    private ConfirmDialog deleteDialog;
    private ConfirmDialog retryDialog;
    private MediaBatch pendingMediaHolder;

    public static void start(Context caller, MediaBatch media, UploadResult result) {
        pendingMedia = media;
        pendingResult = result;
        Intent it = new Intent(caller, ActivityMediaUploadErrorResultEdit.class);
        caller.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_upload_error);
        // arguments are handed over through static fields, which are cleared right away
        pendingMediaHolder = pendingMedia;
        // The batch must actually be a MediaManager; any other MediaBatch makes this cast throw
        // ClassCastException.
        mediaManager = (MediaManager) pendingMediaHolder;
        pendingMedia = null;
        pendingMediaHolder = null;
        result = pendingResult;
        // The result must likewise be an UploadResultSet, or this cast throws.
        resultList = (UploadResultSet) result;
        pendingResult = null;
        result = null;

        // This also triggers when the activity is recreated after the statics were cleared, since
        // nothing restores them from saved state.
        if (mediaManager == null || resultList == null) {
            finish();
            return;
        }
        // Holds the media objects taken from CheckableItemView.media; being a set, repeated adds
        // of the same object keep one entry.
        selectedItems = new HashSet();
        initViews();
        initListeners();
        initContent();
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        countText = (TextView) findViewById(R.id.selectCount);
        listView = (ListView) findViewById(R.id.listView);
        deleteButton = (TextView) findViewById(R.id.deleteMediaButton);
        retryButton = (TextView) findViewById(R.id.tryButton);
    }

    private void initListeners() {
        // Here the right navigation button closes the screen; the left one gets no listener.
        navigationBar.getRightBn().setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    private void initContent() {
        navigationBar.setBackgroundColor(Color.parseColor("#ffffff"));
        navigationBar.setTitle(getString(R.string.upload_error_title));
        deleteDialog = new ConfirmDialog(this, this);
        deleteDialog.setTitle(getString(R.string.delete_media_title));
        // The ids 100 and 200 passed here are what onDialogItemClick receives, so the two places
        // must stay in step.
        deleteDialog.addItem(getString(R.string.delete_media_warn), R.color.default_color, 100, false, true);
        retryDialog = new ConfirmDialog(this, this);
        retryDialog.setTitle(getString(R.string.upload_retry));
        retryDialog.addItem(getString(R.string.upload_retry_discription), R.color.default_color, 200, false, true);

        // The adapter is given the screen width in pixels, the item side length and equal
        // horizontal and vertical spacing, which come from the same dimension.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.light_media_view_default_side_length);
        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.light_media_view_default_space);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.light_media_view_default_space);
        adapter = new MediaErrorAdapter(this, 3, itemWidth, horizontalSpace, verticalSpace, width, this);
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarRight:
                finish();
                break;
            case R.id.tryButton://重新上传
                showRetryDialog();
                break;
            case R.id.deleteMediaButton://删除图片
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        // The buttons stay clickable until the first toggle calls disableActions, so this check is
        // what stops an empty selection from opening a dialog.
        if (hasSelection()) {
            deleteDialog.showDialog();
        }
    }

    private void showRetryDialog() {
        if (hasSelection()) {
            retryDialog.showDialog();
        }
    }

    private boolean hasSelection() {
        return !selectedItems.isEmpty();
    }

    @Override
    public void onDialogItemClick(int which) {
        // Delete removes the selection from the manager's failed list and from each upload item's
        // media group. It then redraws the list, clears the selection and its label, greys the
        // buttons and tells the manager that media changed.
        if (100 == which) {
            mediaManager.getFailedMedia().removeAll(getSelectedList());
            for(Object o : resultList.getItems()) {
                UploadItem uploadItem = (UploadItem) o;
                uploadItem.getMediaGroup().remove(getSelectedList());
            }
            adapter.notifyDataSetChanged();
            selectedItems.clear();
            // After a delete the label is blanked rather than showing a count of zero.
            countText.setText(R.string.string_empty);
            disableActions();
            mediaManager.notifyMediaChanged();
        } else if(200 == which) {
            // Retry takes the selection out of the failed list before resubmitting it, then closes
            // the screen instead of refreshing it.
            mediaManager.getFailedMedia().removeAll(getSelectedList());
            mediaManager.retryUpload(getSelectedMediaList());
            finish();
        }
    }

    /**
     * Each call builds a new list from the set, so callers may change the result without touching
     * selectedItems.
     */
    private List getSelectedList() {
        List resultSet = new ArrayList();
        resultSet.addAll(selectedItems);
        return resultSet;
    }

    private List getSelectedMediaList() {
        List resultSet = new ArrayList();
        // Every selected record is cast to MediaEntry, so a selected record of any other type
        // throws here.
        for(MediaRecord mediaRecord : (List<MediaRecord>)getSelectedList()) {
            resultSet.add((MediaEntry)mediaRecord);
        }
        return resultSet;
    }

    @Override
    public void onItemClicked(View v) {
        // Toggling first means isChecked already reports the new state when the set is updated.
        CheckableItemView clickedItem = (CheckableItemView) v;
        clickedItem.toggle();
        if (clickedItem.isChecked()) {
            selectedItems.add(clickedItem.media);
        } else {
            selectedItems.remove(clickedItem.media);
        }
        // With three items checked, select_media_count is formatted with the argument 3.
        countText.setText(getString(R.string.select_media_count, selectedItems.size()));
        if (selectedItems.size() != 0) {
            // Selecting any item enables both actions, and clearing the last one disables them
            // again.
            enableActions();
        } else disableActions();
    }

    private void enableActions() {
        // Text colour and clickability change together, so the orange colour always marks buttons
        // that react.
        int color = getResources().getColor(R.color.text_orange_color);
        deleteButton.setTextColor(color);
        retryButton.setTextColor(color);
        deleteButton.setClickable(true);
        retryButton.setClickable(true);
    }

    private void disableActions() {
        int color = getResources().getColor(R.color.text_gray_color);
        deleteButton.setTextColor(color);
        retryButton.setTextColor(color);
        deleteButton.setClickable(false);
        retryButton.setClickable(false);
    }
}
