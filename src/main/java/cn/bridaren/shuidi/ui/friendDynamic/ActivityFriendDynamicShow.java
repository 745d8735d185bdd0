/*
 * Shows the friends' news feed in a refreshable, pageable list with an inline comment panel.
 * onCreate creates a NewsFeed, wires the views and runs the first query. The feed's list-update
 * callback redraws the adapter, and its query callback ends the refresh or load-more animation.
 * Commenting works through shared fields: showCommentInput or setReplyTarget store the event, its
 * comment view, an optional target comment and a change listener. Sending then publishes against
 * that event, and the finish callbacks refresh the stored comment view. Deleting a comment goes
 * through the action sheet, whose codes 32 and 30 must match onEditItemSelected.
 */
package cn.bridaren.shuidi.ui.friendDynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.ui.widget.list.RefreshFooterCallBack;
import cn.cydevex.ui.widget.list.RefreshHeaderCallBack;
import cn.cydevex.ui.widget.list.RefreshList;
import cn.cydevex.ui.widget.list.RefreshListHeadView;
import cn.cydevex.ui.widget.list.ViewLoadMore;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.base.QueryList;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.comment.IComment;
import cn.bridaren.shuidi.background.data.news.Event;
import cn.bridaren.shuidi.background.data.news.NewsFeed;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.relationship.friend.ActivityFriendHomepage;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.views.ViewCommentItems;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

public class ActivityFriendDynamicShow extends BaseActivity implements View.OnClickListener, SDEditSheet.OnEditItemSelectedListener, BaseList.OnListUpdateListener, QueryList.OnQueryFinishedListener, SrcWithCommentAndLike.PublishCommentListener, SrcWithCommentAndLike.RemoveCommentListener, RefreshFooterCallBack, RefreshHeaderCallBack {
    private SDNavigationBar navigationBar;
    private RefreshList refreshList;
    private RefreshListHeadView headerView;
    private ViewLoadMore footerView;

    View commentPanel;
    EditText commentInput;
    private Button sendButton;
    private ButtonDrawable sendButtonBackground;
    private ButtonDrawable2 commentInputBackground;
    private DynamicListAdapter dynamicAdapter;

    NewsFeed dataManager;
    private Event dynamic;            //评论的对象
    private ViewCommentItems commentsView;    //评论后要刷新的评论列表
    CommentChangeListener commentChangeListener;    //评论发布后的监听

    /**
     * Null means a direct comment on the event; otherwise the comment being replied to or deleted.
     * It is cleared after send, cancel and removal.
     */
    private IComment replyTarget;
    SDEditSheet actionSheet;

    /**
     * start ActivityFriendDynamicShow
     *
     * @param father
     */
    public static void start(Activity father) {
        Intent i = new Intent(father, ActivityFriendDynamicShow.class);
        father.startActivity(i);
    }

    //>-----------------------------------------------------------------------------------------
    //> 以下为交互的部分：
    //> 设置回复目标 -> 弹窗 -> 回复评论 -> 发布评论 -> onCommentResult() -> 隐藏弹窗 -> 界面连带更新
    //>-----------------------------------------------------------------------------------------
    //> 用户点击评论后，评论框弹出
    void showCommentInput(Event dynamic, ViewCommentItems commentsView) {
        // commentChangeListener is not reset here. It keeps the value from the setReplyTarget call
        // made just before.
        this.dynamic = dynamic;
        this.commentsView = commentsView;   //评价对象
        this.replyTarget = null;            //没有需要回复的目标，是直接评论的
        commentInput.setHint("");
        // The input takes focus before showSoftInput, so the keyboard opens for this field.
        commentInput.requestFocus();
        commentPanel.setVisibility(View.VISIBLE);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(commentInput, 0);
    }

    /**
     * 准备好数据
     */
    private void loadData() {
        // The cast picks which of this activity's listener roles is handed to the query.
        dataManager.query((QueryList.OnQueryFinishedListener) this);
        // Shows the header spinner for the first load; onQueryFinished with queryMore false ends
        // it.
        refreshList.showRefresh();
    }

    private void findViews() {
        navigationBar = (SDNavigationBar) findViewById(R.id.share_navigation_bar);
        refreshList = (RefreshList) findViewById(R.id.refresh_list);
        commentPanel = findViewById(R.id.comment_panel);
        commentInput = (EditText) findViewById(R.id.comment_input);
        sendButton = (Button) findViewById(R.id.comment_send);
    }

    //>---------------------------------------------------------------------------------------
    //> 初始化列表
    //>---------------------------------------------------------------------------------------
    //> 重写DataChange 监听
    @Override
    public void onListUpdate() {
        // Called by NewsFeed through the listener registered in bindListeners, after its data
        // changes.
        dynamicAdapter.notifyDataSetChanged();
    }

    private void initList() {
        navigationBar.titleView.setText("动态");
        headerView = new RefreshListHeadView(this);
        // Passing this makes canRefresh and doRefresh drive pull-to-refresh.
        refreshList.setRefreshHeaderView(headerView, this);

        footerView = new ViewLoadMore(this);
        // Passing this makes canLoadMore and doLoadMore drive paging at the list end.
        refreshList.setRefreshFooterView(footerView, this);

        dynamicAdapter = new DynamicListAdapter(this);
        refreshList.setAdapter(dynamicAdapter);
        refreshList.setVisibility(View.VISIBLE);

        sendButtonBackground = DrawableFactory.createButtonBackground(getResources());
        commentInputBackground = DrawableFactory.createInputBackground(getResources());
        sendButton.setBackgroundDrawable(sendButtonBackground);
        commentInput.setBackgroundDrawable(commentInputBackground);

        // The sheet is built once here and reused; the codes 32 and 30 come back as the action in
        // onEditItemSelected.
        actionSheet = new SDEditSheet(this, this, "删除我的评论");
        actionSheet.addEditItem("删除", 32, SDEditSheet.EditType.kDestructAction);
        actionSheet.addEditItem("取消", 30, SDEditSheet.EditType.kCancelAction);
    }


    private void bindListeners() {
        navigationBar.getLeftBn().setOnClickListener(this);
        // Registers this activity so onListUpdate runs whenever NewsFeed's list changes.
        dataManager.registerOnListUpdateListener((BaseList.OnListUpdateListener) this);
        commentPanel.setOnClickListener(this);
        commentInput.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }



    /**
     * 点击某个头像后，打开好友的照片
     *
     * @param friendId
     */
    public void openFriendPhotos(long friendId) {
        ActivityFriendHomepage.open(this, friendId, 0, null);
    }

    //点击评论后的响应动作：点击评论的目标
    public void setReplyTarget(Event dynamic, ViewCommentItems commentsView, IComment comment, CommentChangeListener commentChangeListener) {
        this.dynamic = dynamic;
        this.commentsView = commentsView;
        this.replyTarget = comment;
        this.commentChangeListener = commentChangeListener;
    }

    @Override
    public void onPublishCommentFinished(boolean success, String des) {
        // Dismisses the progress overlay shown when send was tapped.
        SDProgressHUD.dismiss(this);
        if (success) {
            UiUtil.hideSoftInput(this);
            commentPanel.setVisibility(View.GONE);
            commentInput.setText("");

            //评论列表要刷新
            commentsView.setComments(dynamic.comments(), true);
            // The listener is optional on this path and is skipped when null.
            if (commentChangeListener != null) {
                commentChangeListener.onCommentsChanged();
            }
        } else {
            Toast.makeText(this, "评论失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean canLoadMore() {
        return dataManager.hasMore();
    }

    @Override
    public void onQueryFinished(boolean success, boolean queryMore, String des) {
        // queryMore tells a load-more from a first load or refresh, which hides the header; after a
        // load-more the footer follows what the manager reports.
        if (success) {
            if (!queryMore) {
                refreshList.onRefreshFinished();
            } else {
                // hasMore tells the footer whether more pages remain after this one.
                refreshList.onLoadMoreFinished(dataManager.hasMore());
            }
        } else {
            Toast.makeText(this, des, Toast.LENGTH_LONG).show();

            if (!queryMore) {
                refreshList.onRefreshFinished();
            }
        }
    }

    @Override
    public void doRefresh() {
        // A refresh reruns the same query as the first load, so queryMore comes back false and the
        // header is ended.
        dataManager.query((QueryList.OnQueryFinishedListener) this);
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public void doLoadMore() {
        dataManager.queryMore(this);
    }

    @Override
    public void onEditItemSelected(int action) {
        switch (action) {
            // Deletes replyTarget from the stored event; the overlay is dismissed in
            // onRemoveCommentFinished.
            case 32:
                SDProgressHUD.showProgressHUB(this);
                dynamic.removeComment(replyTarget, this);
                break;
            case 30:
                // Cancel drops the target, so a later send becomes a direct comment.
                replyTarget = null;
                break;
        }
    }

    @Override
    public void onRemoveCommentFinished(boolean success, String des) {
        // The target is cleared whatever the result, so a repeated delete needs a new selection.
        replyTarget = null;
        // Dismisses only if the overlay is still showing.
        if (SDProgressHUD.isShowing(this)) {
            SDProgressHUD.dismiss(this);
        }

        if (success) {
            commentsView.setComments(dynamic.comments(), true);
            // This path relies on setReplyTarget having stored a listener.
            commentChangeListener.onCommentsChanged();
        } else {
            Toast.makeText(this, "删除评论失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //点击评论框以外的地方，取消评论
        if (commentPanel.getVisibility() == View.VISIBLE) {
            // While the panel is open, each touch is checked against the panel's visible bounds; a
            // touch outside closes the panel and clears its text and hint.
            Rect rect = new Rect();
            commentPanel.getGlobalVisibleRect(rect);
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                UiUtil.hideSoftInput(this);
                commentPanel.setVisibility(View.GONE);
                commentInput.setText("");
                commentInput.setHint("");
            }
        }

        // The event is always passed on, so a tap outside the panel also reaches the view under
        // it.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_left_nav_button:
                finish();
                break;
            case R.id.comment_send:
                // Trimming makes input of only spaces count as empty.
                String comment = commentInput.getText().toString().trim();

                commentInput.setHint("");
                if (TextUtils.isEmpty(comment)) {
                    Toast.makeText(this, "评论不能为空", Toast.LENGTH_LONG).show();
                    break;
                }

                SDProgressHUD.showProgressHUB(this);
                // Both branches pass the current target, null for a direct comment; it is cleared
                // before the result arrives.
                if (replyTarget == null) {
                    dynamic.publishComment(comment, null, this);
                    replyTarget = null;
                } else {
                    dynamic.publishComment(comment, replyTarget, this);
                    replyTarget = null;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend_dynamic_show);
        // The feed object must exist before bindListeners and loadData, which both use it.
        dataManager = new NewsFeed();

        findViews();
        initList();
        bindListeners();
        loadData();
    }
}
