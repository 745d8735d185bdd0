package cn.bridaren.shuidi.ui.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.common.comment.IComment;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.data.more.album.ActivityDynamicAlbumDesc;
import cn.bridaren.shuidi.ui.data.sticker.ActivityStickerDesc;
import cn.bridaren.shuidi.ui.tools.ActivityCommentInput;
import cn.bridaren.shuidi.ui.views.ViewCommentsWithEditPraiseComment;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.ui.widget.SDRemindAlertDlg;

/**
 * 负责展示：与数据单元操作相关的界面，包括以下基本模块：<br/>
 * 1）评论和赞。<br/>
 * 2）更多操作，如：导出、分享、删除。<br/>
 * 3）一部分基本显示，如：导航条、发布时间。<br/>
 * 4）加载失败页面。
 */
public abstract class ActivityDataBase extends ActivityClearDrawables
		implements View.OnClickListener,
		SrcWithCommentAndLike.OnCommentUpdateListener,
		SrcWithCommentAndLike.PublishCommentListener,
		SrcWithCommentAndLike.RemoveCommentListener,
		SrcWithCommentAndLike.ReportLikeListener,
		ActivityCommentInput.CommentInputListener,
		ViewCommentsWithEditPraiseComment.CommentsActionListener,
		SDEditSheet.OnEditItemSelectedListener,SDRemindAlertDlg.ConfirmListener {
	protected NavigationBar navigationBar;
	protected ViewCommentsWithEditPraiseComment viewCommentsWithEditPraiseComment;
	protected SDEditSheet sdEditSheet;

	protected SrcWithCommentAndLike src;
	private View loadFailView;
	private TextView errorDesc;

	private FrameLayout topFrameLayout;

	private ActivityCommentInput commentInput;
	private SDRemindAlertDlg remindDialog;

	private IComment currentComment = null;

	/**
	 * Expects the activity_database layout; viewCommentsWithEditPraiseComment, navigationBar and the fail view are used
	 * without null checks afterwards.
	 */
	private void findViews() {
		topFrameLayout = (FrameLayout) findViewById(R.id.topFrameLayoutForAddView);
		navigationBar = (NavigationBar) findViewById(R.id.navBar);
		viewCommentsWithEditPraiseComment = (ViewCommentsWithEditPraiseComment) findViewById(R.id.viewForCommentsWithEditPrase);
		sdEditSheet = new SDEditSheet(this, this);
		loadFailView = findViewById(R.id.viewLoadFail);
		errorDesc = (TextView) findViewById(R.id.errDesc);
	}

	/**
	 * Subclass content is centred in the top frame at full width and wrap-content height; a null
	 * from addMyViews adds nothing.
	 */
	private void addContentView() {
		View contentView = addMyViews();
		if (null != contentView) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			topFrameLayout.addView(contentView, lp);
		}
	}

	private void setListeners() {
		navigationBar.getLeftBn().setOnClickListener(this);
		navigationBar.getRightBn().setOnClickListener(this);
		viewCommentsWithEditPraiseComment.setViewForCommentsWithEditPraseListener(this);
		loadFailView.setOnClickListener(this);
	}

	protected void onLoadFail() {
		loadFailView.setVisibility(View.VISIBLE);
	}

	protected void showErrorDesc(String desc) {
		errorDesc.setText(desc);
	}

	protected abstract void reload();

	/**
	 * 显示删除评论的界面
	 */
	private void showDeleteCommentSheet() {
		// Negative ids -100, -101 and -102 are the base class's comment actions; onEditItemSelected
		// handles them before delegating other ids.
		sdEditSheet.removeAllEditItem();
		sdEditSheet.addEditItem(getString(R.string.delete_comments), -100,
				SDEditSheet.EditType.kDestructAction);
		sdEditSheet.addEditItem(getString(R.string.cancel), -101,
				SDEditSheet.EditType.kCancelAction);
		sdEditSheet.show();
	}

	/**
	 * 显示回复评论的界面
	 */
	private void showReplyCommentSheet() {
		sdEditSheet.removeAllEditItem();
		sdEditSheet.addEditItem(getString(R.string.delete_comments), -100,
				SDEditSheet.EditType.kDestructAction);
		sdEditSheet.addEditItem(getString(R.string.reply_comments), -102,
				SDEditSheet.EditType.kOtherAction);
		sdEditSheet.addEditItem(getString(R.string.cancel), -101,
				SDEditSheet.EditType.kCancelAction);
		sdEditSheet.show();
	}

    /**
     * Ids of zero or below are ignored, and only sticker and dynamic album types open a detail
     * page.
     */
    public static void startDescActivity(Context parent,
                                         SrcWithCommentAndLike.SrcType srcType, long likeObjectID) {
        if (likeObjectID > 0) {
            switch (srcType) {
                case kSticker:
                    ActivityStickerDesc.openById(parent, likeObjectID);
                    break;
                case kDynamicAlbum:
                    ActivityDynamicAlbumDesc.startById(parent, likeObjectID);
                    break;
                default:
                    break;
            }
        }
    }

	@Override
	public void onCommentClicked(IComment comment) {
		if (null != comment) {
			currentComment = comment;
			// The commentator id is compared with the account's number to tell whether the
			// comment is the current user's own; only your own comments get the delete sheet.
			if (comment.commentatorId() == ShuiDi.controller()
					.getAccount().getShuidiNum()) {
				// 自己的评论
				showDeleteCommentSheet();
			}
			else {
				// With comments not allowed (the default), tapping another user's comment opens
				// the input straight away, prefilled with a reply to that author.
				if (isCommentAllowed())
					showReplyCommentSheet();
				else
					// 跳转到评论
					ActivityCommentInput.open(this, this, "回复"
							+ comment.commentator());
			}
		}
	}

	@Override
	public void onTryPublishText(ActivityCommentInput sender, String commentStr) {
		// Keeps the sender so onPublishCommentFinished can report the post result back to that input screen.
		commentInput = sender;
		src.publishComment(commentStr, currentComment, this);
	}

	/**
	 * 除了基类处理以外的Sheet的Item，子类实现<br/>
	 * 可以从中提取：某些特殊的，特定于子类的SheetItem
	 */
	protected abstract void onEditSheetItemSelected(int btnIndex);

	@Override
	public void onCommentUpdate(boolean succ, String errMsg) {
		viewCommentsWithEditPraiseComment.refreshLikes();
		viewCommentsWithEditPraiseComment.refreshComments();
	}

	@Override
	public void onEditItemSelected(int btnIndex) {
		// Ids 23 and 28 open the delete and share sheets, and -100 and -102 are comment actions.
		// Any other id, including the cancel ids and 29, 30 and 31, goes to onEditSheetItemSelected.
		switch (btnIndex) {
		case 23:
			showRemoveConfirm();
			break;
		case 28:
			showShareSheet();
			break;
		case -100:
			SDProgressHUD.showProgressHUB(this);
			// Runs the delete of the selected comment and clears the selection, so a later reply
			// does not target a removed comment.
			src.removeComment(currentComment, this);
			currentComment = null;
			break;
		case -102:
			// Relies on currentComment set by onCommentClicked; reaching this with no selection
			// would throw.
			ActivityCommentInput.open(this, this, "回复"
					+ currentComment.commentator());
			break;
		default:
			onEditSheetItemSelected(btnIndex);
			break;
		}
	}

	@Override
	public void onPublishCommentFinished(boolean succ, String errMsg) {
		// Assumes onCommentSubmit ran first; otherwise commentInput is null.
		commentInput.onPublishFinished(succ, errMsg);

		if (succ) {
			Toast.makeText(this, "评论发表成功", Toast.LENGTH_LONG).show();
			viewCommentsWithEditPraiseComment.refreshComments();
		} else {
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
		}
		// Clears the reply target whether posting succeeded or failed.
		currentComment = null;
	}

	@Override
	public void onRemoveCommentFinished(boolean succ, String errMsg) {
		SDProgressHUD.dismiss(this);

		if (succ) {
			Toast.makeText(this, "评论删除成功", Toast.LENGTH_LONG).show();
			viewCommentsWithEditPraiseComment.refreshComments();
		} else {
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
		}
	}

	protected void showAlert() {
		remindDialog = new SDRemindAlertDlg(this, "提示", "该成长记录已被删除",
				"我知道了");
		remindDialog.setSDRemindAlertDlgListener(this);
	}

	/**
	 * 处理：赞的返回结果
	 */
	@Override
	public void onReportLikeFinished(boolean succ, String errMsg) {
		SDProgressHUD.dismiss(this);

		if (succ) {
			Toast.makeText(this, "赞成功", Toast.LENGTH_LONG).show();
			viewCommentsWithEditPraiseComment.refreshLikes();
		}
		else
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 提示框确认后关闭提示框并退出页面
	 */
	@Override
	public void onConfirm() {
		// Expects showAlert to have run; the field is set to null afterwards, so a second
		// confirm would fail.
		remindDialog.dismiss();
		remindDialog = null;
		finish();
	}

	/**
	 * 子类可重载覆盖该函数<br/>
	 * 不可导出，则由子类重载
	 */
	protected boolean exportAble() {
		return true;
	}

	/**
	 * 展示条目的发布时间
	 */
	protected abstract long getTime();

	/**
	 * 获取发布时间的文本
	 */
	protected String getPublishTimeText() {
		return DateFormat.format("yyyy-MM-dd", getTime()).toString();
	}

	/**
	 * 子类加载数据后，可以调用此方法更新UI，显示数据
	 */
	protected void updateViewByData() {
		// The src null check covers only this line; setSrc, setOnCommentUpdateListener and updateComment
		// below all expect src to be set.
		if (null != src && !src.showCommentsAndLike()) {
			viewCommentsWithEditPraiseComment.setShowCommentAndLike(false);
		}
		viewCommentsWithEditPraiseComment.setSrc(src);
		viewCommentsWithEditPraiseComment.setPublishTime(getPublishTimeText());
        if (editAble()) {
            navigationBar.getRightBn().setVisibility(View.VISIBLE);
        } else {
            navigationBar.getRightBn().setVisibility(View.GONE);
		}
		viewCommentsWithEditPraiseComment.setExportAble(exportAble());
		// 设置删除监听器
		src.setOnCommentUpdateListener((SrcWithCommentAndLike.OnCommentUpdateListener) this);
		src.updateComment();
	}

	/**
	 * 展示更多操作的菜单<br/>
	 * 子类一般无需重载
	 */
	protected void showExportSheet() {
		sdEditSheet.removeAllEditItem();
		// Ids 28, 25, 26 and 27 are the share targets; 28 makes onEditItemSelected open the share
		// sheet.
		sdEditSheet.addShareToEditItem(28, 25, 26, 27);
		sdEditSheet.addEditItem(getString(R.string.cancel), 24,
				SDEditSheet.EditType.kCancelAction);
		sdEditSheet.show();
	}

	/**
	 * Shares a copy of the image at path whose longer side is at most maxSide (the original when
	 * the copy fails); nothing is shared when the file is missing.
	 */
	protected void tryShare(OpenUtils.PlatformType type, String path, int maxSide, String text, Bundle data) {
		if (path == null || !new File(path).exists()) {
			return;
		}
		String sharePath = PathManager.instance().autoClearDir() + System.currentTimeMillis() + ".jpegs";
		if (!Util.compressPicture(new File(path), new File(sharePath), IMedia.kImageQuality, maxSide)) {
			sharePath = path;
		}
		SDBitmap thumb = new SDBitmap(Util.getPhotoFileThumbnail(sharePath, 200, 300));
		OpenUtils.instance().tryShare(this, type, text, sharePath, thumb, data);
	}

	/**
	 * 展示删除的界面
	 */
	protected void showRemoveConfirm() {
		sdEditSheet.removeAllEditItem();
		sdEditSheet.addEditItem(getString(R.string.delete_confirm),
				29, SDEditSheet.EditType.kDestructAction);
		sdEditSheet.addEditItem(getString(R.string.cancel), 24,
				SDEditSheet.EditType.kCancelAction);
		sdEditSheet.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open sheet, and only leaves the page when no sheet is showing.
		if (sdEditSheet.isShowing()) {
			sdEditSheet.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnNavbarLeft:
			// doClearWorkBeforeFinish always runs before finish(), so subclasses can act before the page
			// closes.
			doClearWorkBeforeFinish();
			finish();
			break;
		case R.id.bnNavbarRight:
			showEditSheetForClickEditBn();
			break;
		case R.id.viewLoadFail:
			// Tapping the fail view shows the loading HUD before reloadData; the subclass must
			// hide it again.
			showLoading();
			reload();
			break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_database);

		findViews();
		addContentView();
		setListeners();
	}

	/**
	 * 子类只需要添加自己的内容即可
	 */
	protected abstract View addMyViews();

	/**
	 * 处理：右上角按钮点击的事件
	 */
	protected abstract void showEditSheetForClickEditBn();

	/**
	 * 是否显示导航条右边按钮
	 */
    protected abstract boolean editAble();

	/**
	 * 处理：左上角按钮点击的事件
	 */
	protected abstract void doClearWorkBeforeFinish();

	/**
	 * 展示分享菜单<br/>
	 * 子类一般无需重载
	 */
	protected void showShareSheet() {
		sdEditSheet.removeAllEditItem();
		sdEditSheet.addEditItem(getString(R.string.share_to_friend),
				31, SDEditSheet.EditType.kOtherAction);
		sdEditSheet.addEditItem(getString(R.string.share_to_moment),
				30, SDEditSheet.EditType.kOtherAction);
		sdEditSheet.addEditItem(getString(R.string.cancel), -101,
				SDEditSheet.EditType.kCancelAction);
		sdEditSheet.show();
	}

	/**
	 * 处理：导出的点击事件，显示更多操作的菜单
	 */
	@Override
	public void onExport() {
		showExportSheet();
	}

	@Override
	public void onPraise() {
		SDProgressHUD.showProgressHUB(this);
		// The HUD shown here is dismissed in onReportLikeFinished, which reports the like result.
		src.reportLike((SrcWithCommentAndLike.ReportLikeListener) this);
	}

	@Override
	public void onComment() {
		currentComment = null;
		ActivityCommentInput.open(this, this, "");
	}

	protected boolean isCommentAllowed() {
		return false;
	}

	protected void showLoading() {
		SDProgressHUD.showProgressHUB(this);
	}

	protected void stopLoading() {
		SDProgressHUD.dismiss(this);
	}
}
