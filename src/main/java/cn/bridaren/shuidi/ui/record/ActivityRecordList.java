/*
 * Lists a child's growth records in a refreshable list, either the current child's or a friend's
 * child's, and lets the user comment on them. onCreate picks the RecordManager from the intent
 * extras, then builds views, registers listeners, creates three action sheets, optionally jumps to
 * a requested record and starts a refresh. The manager reports back through onRecordsUpdate,
 * onRecordsLoaded and onCommentSent, and the list asks for data through onRefresh and onLoadMore.
 * showCommentInput and showReplyInput set currentRecord and replyTarget, which the send button and
 * the sheet actions read later. Sheet item codes 28 to 32 all go to onEditItemSelected, and
 * onDestroy detaches and releases the manager.
 */
package cn.bridaren.shuidi.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.cydevex.ui.KeyboardUtils;
import cn.cydevex.ui.UiUtil;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.data.record.GrowthRecord;
import cn.bridaren.shuidi.data.record.RecordActionListener;
import cn.bridaren.shuidi.data.record.RecordDataListener;
import cn.bridaren.shuidi.data.record.RecordEditor;
import cn.bridaren.shuidi.data.record.RecordManager;
import cn.bridaren.shuidi.entity.Comment;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.style.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.EditTextDrawable;
import cn.bridaren.shuidi.ui.views.LoadFailRetryListener;
import cn.bridaren.shuidi.ui.views.ViewLoadFailNew;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.listview.ListFooterListener;
import cn.bridaren.shuidi.ui.widget.listview.ListFooterView;
import cn.bridaren.shuidi.ui.widget.listview.ListHeaderView;
import cn.bridaren.shuidi.ui.widget.listview.ListLoadListener;
import cn.bridaren.shuidi.ui.widget.listview.RefreshList;

public class ActivityRecordList extends BaseActivity implements OnClickListener, SDEditSheet.OnEditItemSelectedListener,
        RecordActionListener, RecordDataListener, LoadFailRetryListener, ListFooterListener, ListLoadListener {

    RecordManager recordManager;

    private SDNavigationBar navBar;
    private RefreshList refreshList;
    private ListHeaderView headerView;
    private ListFooterView footerView;
    private RecordListAdapter adapter;
    private View inputPanel;
    private ViewLoadFailNew loadFailView;

    SDEditSheet recordOptionsDialog;
    private SDEditSheet deleteRecordDialog;
    private SDEditSheet deleteCommentDialog;
    GrowthRecord currentRecord;
    CommentHolder commentHolder;
    private EditText commentInput;

    private View emptyView;

    private ButtonDrawable sendButtonBackground;
    private ButtonDrawable createButtonBackground;
    private EditTextDrawable inputBackground;

    private String childName;
    private Comment replyTarget;

    /**
     * A negative id adds no destination extra, so the list opens without jumping. The id is stored
     * as a long, which is how onCreate reads it.
     */
    public static void launch(Activity fromActivity, long destRecordId) {
        Intent intent = new Intent(fromActivity, ActivityRecordList.class);
        if (destRecordId >= 0)
            intent.putExtra("dest_record_id", destRecordId);
        fromActivity.startActivity(intent);
    }

    /**
     * The presence of the "friend child id" extra makes onCreate use the friend manager, and the
     * name is used for the title.
     */
    public static void launchForChild(Activity fromActivity, long childId, String childName) {
        Intent intent = new Intent(fromActivity, ActivityRecordList.class);
        intent.putExtra("friend child id", childId);
        intent.putExtra("friend child name", childName);
        fromActivity.startActivity(intent);
    }

    final void showCommentInput(GrowthRecord record) {
        // Clearing the reply target makes a later send pass null, so the comment is not a reply.
        replyTarget = null;
        currentRecord = record;
        commentInput.setHint("");
        inputPanel.setVisibility(View.VISIBLE);
        KeyboardUtils.showKeyboard(commentInput, this);
    }

    private void showReplyInput(Comment comment, GrowthRecord record) {
        currentRecord = record;
        replyTarget = comment;
        // tapping one's own comment offers to delete it instead of replying
        if (replyTarget.getUserId() == ShuiDi.getInstance().getAccount().getUserId()) {
            deleteCommentDialog.show();
        } else {
            // The hint names the commenter being replied to.
            commentInput.setHint("回复" + comment.getUserName());
            inputPanel.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(commentInput, this);
        }
    }

    private void findViews() {
        navBar = (SDNavigationBar) findViewById(R.id.navigationBar);
        refreshList = (RefreshList) findViewById(R.id.listView_commented);
        commentInput = (EditText) findViewById(R.id.commentInput);
        inputPanel = findViewById(R.id.layout1);
        emptyView = findViewById(R.id.emptyView);
        loadFailView = (ViewLoadFailNew) findViewById(R.id.failView);
    }

    private void setupViews() {
        // The title is childName followed by a fixed suffix.
        navBar.titleView.setText(childName + "成长记");
        sendButtonBackground = DrawableFactory.createButtonDrawable(getResources());
        inputBackground = DrawableFactory.createInputDrawable(getResources());
        createButtonBackground = DrawableFactory.createButtonDrawable(getResources());

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(2130837644);
        FrameLayout layout = new FrameLayout(this);
        int rPadding = getResources().getDimensionPixelSize(2131099874);
        int tPadding = getResources().getDimensionPixelSize(2131099875);
        // The two dimensions are used as the image's width and height.
        layout.addView(imageView, new FrameLayout.LayoutParams(rPadding, tPadding));
        navBar.setRightView(layout);

        // Only the owner's list keeps the navigation button that opens the record editor.
        if (recordManager.isMine() == false) {
            navBar.getRightBn().setVisibility(View.GONE);
        }

        headerView = new ListHeaderView(this);
        refreshList.setRefreshHeader(headerView, this);
        footerView = new ListFooterView(this);
        refreshList.setLoadMoreView(footerView, this);
        adapter = new RecordListAdapter(this);
        refreshList.setAdapter(adapter);

        commentInput.setBackgroundDrawable(inputBackground);
        findViewById(R.id.commentSendBn).setBackgroundDrawable(sendButtonBackground);
        findViewById(R.id.btn_createrecord).setBackgroundDrawable(createButtonBackground);
        // Run once here so the empty view and list visibility are set before any data arrives; it
        // needs the adapter created just above.
        onRecordsUpdate();
    }

    private void bindListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
        // Registered after setupViews, because the callbacks touch the adapter and the views built
        // there.
        recordManager.setListener(this);
        findViewById(R.id.commentSendBn).setOnClickListener(this);
        findViewById(R.id.btn_createrecord).setOnClickListener(this);
        loadFailView.setOnLoadFailRetryClickedListener(this);
    }

    /**
     * For one's own records, either the empty view or the list is shown, depending on the adapter
     * count. For a friend's records the list is always shown and the empty view is left alone.
     */
    @Override
    public void onRecordsUpdate() {
        Log.v("record", "onRecordsUpdate");
        if (recordManager.isMine()) {
            if (adapter.getCount() != 0) {
                emptyView.setVisibility(View.GONE);
                refreshList.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                refreshList.setVisibility(View.GONE);
            }
        } else {
            refreshList.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903099);

        // Called before setupViews creates the adapter and the list rows.
        ViewRecordPhotos.computePhotoSize(this);

        Intent intent = getIntent();
        if (intent.hasExtra("friend child id")) {
            long childId = intent.getLongExtra("friend child id", 0);
            this.childName = intent.getStringExtra("friend child name");
            recordManager = ShuiDi.getInstance().getRecordCenter().getFriendManager(childId);
        } else {
            childName = ShuiDi.getInstance().getChildCenter().getCurrentChild().name;
            // Own records: the title name and the manager both come from the current child.
            recordManager = ShuiDi.getInstance().getRecordCenter().getManager(ShuiDi.getInstance().getChildCenter().getCurrentChild().id);
        }

        findViews();
        setupViews();
        bindListeners();

        // Code 30 is the shared cancel in all three sheets. 28 opens the editor, 29 leads to the
        // delete confirmation, 31 deletes the record and 32 deletes a comment.
        deleteRecordDialog = new SDEditSheet(this, this, null);
        deleteRecordDialog.addEditItem("确定删除", 31, SDEditSheet.EditType.kDestructAction);
        deleteRecordDialog.addEditItem("取消", 30, SDEditSheet.EditType.kCancelAction);

        recordOptionsDialog = new SDEditSheet(this, this, null);
        recordOptionsDialog.addEditItem("修改记录", 28, SDEditSheet.EditType.kOtherAction);
        recordOptionsDialog.addEditItem("删除记录", 29, SDEditSheet.EditType.kDestructAction);
        recordOptionsDialog.addEditItem("取消", 30, SDEditSheet.EditType.kCancelAction);

        deleteCommentDialog = new SDEditSheet(this, this, "删除我的评论");
        deleteCommentDialog.addEditItem("删除", 32, SDEditSheet.EditType.kDestructAction);
        deleteCommentDialog.addEditItem("取消", 30, SDEditSheet.EditType.kCancelAction);

        if (intent.hasExtra("dest_record_id")) {
            long recordId = intent.getLongExtra("dest_record_id", -1);
            GrowthRecord r = recordManager.findRecord(recordId);
            // The list position of the requested record is looked up through the manager and
            // selected in the list.
            int pos = recordManager.indexOf(r);
            refreshList.setSelection(pos);
        }

        // Only a friend's list shows the refreshing header before the request; both branches
        // refresh.
        if (!recordManager.isMine()) {
            refreshList.startRefreshing();
            recordManager.refresh();
        } else {
            recordManager.refresh();
        }
    }

    /**
     * The HUD shown when sending is dismissed in both outcomes. On failure the panel and the typed
     * text stay, so the user can send again.
     */
    @Override
    public void onCommentSent(boolean success, String error) {
        SDProgressHUD.dismiss(this);
        if (success) {
            inputPanel.setVisibility(View.GONE);
            UiUtil.hideSoftInput(this);
            commentInput.setText("");
            // The holder is refreshed with currentRecord once and then cleared.
            commentHolder.setRecord(currentRecord);
            commentHolder = null;
        } else {
            Toast.makeText(this, "评论失败，" + error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A failed first load hides the header, and a friend's list with no rows also shows the fail
     * view. A failed load-more only shows a toast. On success, load-more updates the footer from
     * hasMore and a refresh hides the header.
     */
    @Override
    public void onRecordsLoaded(boolean success, boolean isLoadMore) {
        if (success == false) {
            if (!isLoadMore) {
                refreshList.hideHeader();
                if (!recordManager.isMine() && adapter.getCount() == 0) {
                    loadFailView.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(this, "加载更多失败 请重新尝试", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isLoadMore) {
                refreshList.setLoadMoreEnabled(recordManager.hasMore());
            } else {
                refreshList.hideHeader();
                if (recordManager.hasMore()) {
                    // After a refresh, the has-more state is set only when the manager reports
                    // more.
                    refreshList.setHasMoreState(true);
                }
            }
        }
    }

    @Override
    public void onEditItemSelected(int i) {
        // 30 is the cancel action and needs no handling
        switch (i) {
            case 28: {
                Intent intent = new Intent(this, ActivityRecordEdit.class);
                intent.putExtra("record_id", currentRecord.getId());
                startActivity(intent);
                break;
            }
            // Nothing is deleted yet; code 31 from the confirmation sheet does the deletion.
            case 29: {
                deleteRecordDialog.show();
                break;
            }
            case 31: {
                // The delete is marked on the editor and takes effect on commit.
                RecordEditor editor = currentRecord.edit();
                editor.delete();
                editor.commit();
                break;
            }
            case 32: {
                SDProgressHUD.showProgressHUB(this);
                // Deletes the comment stored as replyTarget by showReplyInput.
                currentRecord.deleteComment(replyTarget, new DeleteCommentCallback(this));
                break;
            }
        }
    }

    @Override
    public void onLoadFailRetry() {
        loadFailView.setVisibility(View.GONE);
        refreshList.startRefreshing();
        recordManager.refresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // a touch outside the comment input panel closes it
        if (inputPanel.getVisibility() == View.VISIBLE) {
            final Rect dispatchRect = new Rect();
            // Screen coordinates, matching the raw event coordinates tested next.
            inputPanel.getGlobalVisibleRect(dispatchRect);

            if (!dispatchRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                inputPanel.setVisibility(View.GONE);
                commentInput.setText("");
                commentInput.setHint("");
                UiUtil.hideSoftInput(this);
            }
        }

        // The touch is still dispatched normally after the panel closes.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean hasMoreToLoad() {
        return recordManager.hasMore();
    }

    @Override
    public void onRefresh() {
        recordManager.refresh();
    }

    @Override
    public boolean isFooterVisible() {
        // The footer is always reported as visible.
        return true;
    }

    @Override
    public void onLoadMore() {
        recordManager.loadMore();
    }

    @Override
    public void onBackPressed() {
        // Each check gets a chance in turn, and the activity closes only if none of them consumed
        // the back press.
        if (LoadingDialog.dismissIfShowing(this) == false && recordOptionsDialog.onBackPressed() == false && deleteRecordDialog.onBackPressed() == false)
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBn:
                finish();
                break;
            case R.id.commentSendBn: {
                String text = commentInput.getText().toString().trim();
                // Text that is empty after trimming is rejected before any request.
                if (text.length() == 0) {
                    Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    SDProgressHUD.showProgressHUB(this);
                    // The result arrives in onCommentSent, which also dismisses the HUD.
                    currentRecord.addComment(text, this, replyTarget);
                }
                break;
            }
            case R.id.rightBn:
            // Both buttons open the editor with no record id, so a new record is created.
            case R.id.btn_createrecord:
                Intent intent = new Intent(this, ActivityRecordEdit.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When the keyboard reports hidden, the comment panel closes too.
        if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            inputPanel.setVisibility(View.GONE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so later manager callbacks do not reach this destroyed activity.
        recordManager.setListener((RecordDataListener) null);
        ShuiDi.getInstance().getRecordCenter().release(recordManager);
    }
}
