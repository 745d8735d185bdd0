/*
 * Shows one album in a 16:9 frame and lets the user play it, share it to social platforms, toggle
 * in-app show sharing, and edit, rename, change the music of or delete it. The album arrives
 * through the static pendingAlbum set by start and is taken once in onCreate. Playing downloads
 * first when needed: onProgress and onDownloadResult drive the progress bar and re-enter
 * playAlbum. Sharing takes two steps. shareTo records the platform and asks the album to prepare,
 * then onShareReady calls shareAlbum with the prepared video URL. Edit screens return through
 * onActivityResult, keyed by request code.
 */
package cn.bridaren.shuidi.ui.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.cydevex.util.image.ImageUtil;
import cn.bridaren.share.LoginPlatform;
import cn.bridaren.share.ShareManager;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.business.album.Album;
import cn.bridaren.shuidi.business.album.AlbumDownloadListener;
import cn.bridaren.shuidi.business.album.AlbumShareListener;
import cn.bridaren.shuidi.business.media.MediaItem;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.helper.DrawableFactory;
import cn.bridaren.shuidi.ui.helper.ShareUrlBuilder;
import cn.bridaren.shuidi.ui.show.ActivityShow;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.FixedWHRatioFrameLayout;
import cn.bridaren.shuidi.ui.widget.DialogHelper;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

public class ActivityBrowser extends BaseActivity implements OnClickListener, SDEditSheet.OnEditItemSelectedListener, AlbumShareListener,
		AlbumDownloadListener {

	private FixedWHRatioFrameLayout photoFrame;

	private SDNavigationBar navBar;
	private SDEditSheet moreMenu;
	private SDEditSheet shareMenu;
	/**
	 * Share target chosen in shareTo and read later by shareAlbum once onShareReady arrives;
	 * nothing here clears it afterwards.
	 */
	private LoginPlatform platform;
	Button actionButton;
	private ButtonDrawable buttonBackground;

	Album album;
	/**
	 * Static hand-off slot: start fills it before launching, and onCreate copies it into album and
	 * clears it, so a launch that did not go through start finds null and finishes.
	 */
	static private Album pendingAlbum;
	View playArea;
	ProgressBar downloadProgress;

	private void bindViews() {
		photoFrame = (FixedWHRatioFrameLayout) findViewById(R.id.activity_album_browser_width_height_ratio);
		playArea = findViewById(R.id.activity_album_browser_play_area);
		downloadProgress = (ProgressBar) findViewById(R.id.activity_album_browser_download_progress);
		navBar = (SDNavigationBar) findViewById(R.id.navigationBar);
		actionButton = (Button) findViewById(R.id.activity_album_browser_button_buy);
	}

	/**
	 * The album goes through pendingAlbum rather than as an intent extra, so the same object
	 * reaches onCreate without being put into the intent.
	 */
	public static void start(Context ct, Album a) {
		Intent intent = new Intent(ct, ActivityBrowser.class);
		pendingAlbum = a;
		ct.startActivity(intent);
	}

	private void bindListeners() {
		playArea.setOnClickListener(this);
		photoFrame.setOnClickListener(this);

		navBar.getLeftBn().setOnClickListener(this);
		findViewById(R.id.activity_albumb_browser_qzone).setOnClickListener(this);
		findViewById(R.id.activity_albumb_browser_sina).setOnClickListener(this);
		findViewById(R.id.activity_albumb_browser_tencent).setOnClickListener(this);
		findViewById(R.id.activity_albumb_browser_weixin).setOnClickListener(this);
		navBar.getRightBn().setOnClickListener(this);

		actionButton.setOnClickListener(this);
	}

	private void updateViews() {
		// The range 0..100 matches the percent values delivered to onProgress.
		downloadProgress.setMax(100);
		downloadProgress.setProgress(0);

		navBar.titleView.setText(album.getTitle());

		// Non-editable albums lose the right button, so the more menu (edit, music, rename,
		// delete) cannot be opened for them.
		if (!album.isEditable())
			navBar.getRightBn().setVisibility(View.GONE);

		buttonBackground = DrawableFactory.createActionButtonBackground(getResources());
		actionButton.setBackgroundDrawable(buttonBackground);

		// The label has three states: albums not shareable to the show get a link to browse the
		// show, shared albums offer to cancel, and unshared ones offer to share;
		// onActionButtonClick branches the same way.
		actionButton.setVisibility(View.VISIBLE);
		if (!album.isShowShareable())
			actionButton.setText("去宝宝秀看更多影集");
		else if (album.isSharedToShow())
			actionButton.setText("取消宝宝秀分享");
		else
			actionButton.setText("分享到宝宝秀");

		// 16:9
		photoFrame.setWHRatio(1.7777778f);
	}

	/**
	 * Cancelling goes through a confirmation dialog whose listener acts later, while sharing is
	 * applied at once and the label is updated here, so label and album state are kept in step by
	 * hand.
	 */
	private void onActionButtonClick() {
		if (!album.isShowShareable())
			ActivityShow.start(this, 0);
		else {
			if (album.isSharedToShow())
				DialogHelper.showConfirm("确定取消宝宝秀分享？", this, new CancelShowShareListener(this));
			else {
				album.setSharedToShow(true);
				actionButton.setText("取消宝宝秀分享");
			}
		}
	}

	/**
	 * When the album is not downloaded, the play area is swapped for the progress bar and the
	 * download reports to onProgress and onDownloadResult; on success onDownloadResult calls this
	 * method again, so the download check repeats before playback starts.
	 */
	private void playAlbum() {
		if (!album.isDownloaded()) {
			playArea.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.VISIBLE);
			album.download((AlbumDownloadListener) this);
		} else {
			Intent intent = new Intent(this, ActivityAlbumPlay.class);
			// The player receives the album through its static pendingMedia field, which must be
			// set before startActivity.
			ActivityAlbumPlay.pendingMedia = album;
			startActivity(intent);
		}
	}

	/**
	 * Refuses with a toast until the album is uploaded; otherwise shows the progress HUD, which
	 * onShareReady dismisses and which onBackPressed treats as a share that can be cancelled.
	 */
	private void shareTo(LoginPlatform p) {
		if (!album.isUploaded()) {
			Toast.makeText(this, "影集正在上传中，请稍后分享", Toast.LENGTH_SHORT).show();
		} else {
			platform = p;
			SDProgressHUD.showProgressHUB(this);
			album.prepareShare((AlbumShareListener) this);
		}
	}

	private void shareAlbum(String s3dVideoUrl) {
		MediaItem item = album.getCover();
		String picUrl = item.getPicPath(320);
		// picUrl is the 320-size cover path, and the thumbnail is loaded from it through ImageUtil
		// with 200 as the scale argument.
		Bitmap thumb = ImageUtil.loadScaledBitmap(picUrl, 200.0f);
		String title = "星光宝宝有声影集：" + album.getTitle();

		// Both Weixin targets use the same call, and its final argument is true for the session
		// target and false for the timeline target.
		if (LoginPlatform.kPlatformWeixinSession == platform || LoginPlatform.kPlatformWeixinTimeline == platform) {
			// weixin
			String url = ShareUrlBuilder.albumUrl(album.getTitle());
			ShareManager.getInstance().shareToWeixin(s3dVideoUrl, title, url, thumb,
					LoginPlatform.kPlatformWeixinSession == platform);
		} else {
			String url = ShareUrlBuilder.albumUrl(album.getTitle());
			// The extra share parameters are the prepared video URL, a fixed st of 2, and an album
			// type tag for types 0, 1 and 2; any other type sends no at key.
			Bundle params = new Bundle();
			params.putString("asu", s3dVideoUrl);
			params.putInt("st", 2);
			if (album.getType() == 0)
				params.putString("at", "group");
			else if (1 == album.getType())
				params.putString("at", "growth");
			else if (2 == album.getType())
				params.putString("at", "user");

			// QZone gets the title, the video URL and the cover's getPicUrl, while every other
			// platform gets the 320-size picPath.
			if (LoginPlatform.kPlatformQZoneShare == platform)
				ShareManager.getInstance().shareToQZone(this, title, s3dVideoUrl, url, item.getPicUrl(), thumb, params);
			else
				ShareManager.getInstance().share(this, platform, url, picUrl, thumb, params);
		}
	}

	@Override
	public void onShareReady(boolean ok, String s3dVideoUrl) {
		SDProgressHUD.dismiss(this);
		if (!ok)
			Toast.makeText(this, "准备分享失败!", Toast.LENGTH_SHORT).show();
		else
			shareAlbum(s3dVideoUrl);
	}

	@Override
	public void onMenuAction(int tag) {
		// Tags 42 and 43 come from shareMenu, and 27 to 31 come from moreMenu as registered in
		// onCreate. Each editing tag starts its screen with a request code one lower (29→28,
		// 30→29, 31→30); onActivityResult reads back codes 29 and 30.
		switch (tag) {
		case 42: // weixin
		{
			shareTo(LoginPlatform.kPlatformWeixinSession);
		}
			break;
		case 43: // weixin moment
		{
			shareTo(LoginPlatform.kPlatformWeixinTimeline);
		}
			break;
		case 27: // delete
		{
			DialogHelper.showConfirm("确定删除影集？", this, new DeleteAlbumListener(this));
		}
			break;
		case 28: // cancel
			break;
		case 29: // edit
		{
			ActivityAlbumMomentEdit.pendingMoment = album;
			startActivityForResult(new Intent(this, ActivityAlbumMomentEdit.class), 28);
			break;
		}
		case 30: // music
		{
			Intent intent2 = new Intent(this, ActivitySelectMusic.class);
			intent2.putExtra("is_slect_return", true);
			startActivityForResult(intent2, 29);
			break;
		}
		case 31: // change album name
		{
			Intent intent = new Intent(this, ActivityEditText.class);
			intent.putExtra("init", album.getTitle());
			intent.putExtra("title", "修改影集名称");
			startActivityForResult(intent, 30);
		}
			break;
		}
	}

	@Override
	public void onProgress(int percent) {
		downloadProgress.setProgress(percent);
	}

	@Override
	public void onDownloadResult(boolean ok) {
		if (ok) {
			playArea.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.GONE);
			playAlbum();
		} else
			DialogHelper.showConfirm("影集下载失败，重试一下？", this, new RetryDownloadListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result is first forwarded to ShareManager whatever the request code. Request 30
		// then applies the new title to the album and the nav bar, and request 29 applies the
		// music id from selected_music_id, which defaults to -1.
		ShareManager.onActivityResult(requestCode, resultCode, intent);
		if (30 == requestCode) {
			if (resultCode == RESULT_OK) {
				String title = intent.getStringExtra("result");
				album.setTitle(title);
				navBar.titleView.setText(title);
			}
		} else if (29 == requestCode) {
			if (resultCode == RESULT_OK) {
				int mid = intent.getIntExtra("selected_music_id", -1);
				album.setMusicId(mid);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The || chain stops at the first sheet or dialog that takes the press, so one back press
		// closes only one overlay.
		if (moreMenu.onBackPressed() || shareMenu.onBackPressed() || DialogHelper.dismissIfShowing(this)) {
			return;
		}
		// While the share HUD is showing, back aborts the pending prepareShare instead of leaving
		// the screen.
		if (SDProgressHUD.isShowing(this)) {
			album.cancelShare();
			SDProgressHUD.dismiss(this);
		} else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigationBnLeft:
			finish();
			break;
		case R.id.navigationBnRight:
			moreMenu.show();
			break;
		case R.id.activity_albumb_browser_qzone:
			shareTo(LoginPlatform.kPlatformQZoneShare);
			break;
		case R.id.activity_albumb_browser_sina:
			shareTo(LoginPlatform.kPlatformSina);
			break;
		case R.id.activity_albumb_browser_tencent:
			shareTo(LoginPlatform.kPlatformTencentWeibo);
			break;
		case R.id.activity_albumb_browser_weixin:
			shareMenu.show();
			break;
		case R.id.activity_album_browser_button_buy:
			onActionButtonClick();
			break;
		case R.id.activity_album_browser_play_area:
			playAlbum();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_browser);

		ShuiDi.getInstance().getMusicRepository().reset();

		// The album is taken from the static slot; without it the activity finishes before any
		// view is bound.
		album = pendingAlbum;
		pendingAlbum = null;

		if (album == null) {
			finish();
			return;
		}
		// keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// bindViews must run first because updateViews and bindListeners use the fields it sets.
		bindViews();
		updateViews();
		bindListeners();

		// The item tags registered here are the values onMenuAction switches on.
		moreMenu = new SDEditSheet(this, this, null);
		moreMenu.addEditItem("编辑影集照片", 29, SDEditSheet.EditType.kOtherAction);
		moreMenu.addEditItem("切换背景音乐", 30, SDEditSheet.EditType.kOtherAction);
		moreMenu.addEditItem("修改影集名称", 31, SDEditSheet.EditType.kOtherAction);
		moreMenu.addEditItem("删除影集", 27, SDEditSheet.EditType.kDestructAction);
		moreMenu.addEditItem("取消", 28, SDEditSheet.EditType.kCancelAction);

		shareMenu = new SDEditSheet(this, this, null);
		shareMenu.addEditItem("分享给微信好友", 42, SDEditSheet.EditType.kOtherAction);
		shareMenu.addEditItem("分享到微信朋友圈", 43, SDEditSheet.EditType.kOtherAction);

		// Logs a play_album analytics event labelled by album type; types other than 0, 1 and 2
		// log nothing.
		if (album.getType() == 0)
			MobclickAgent.onEvent(this, "play_album", "group");
		else if (1 == album.getType())
			MobclickAgent.onEvent(this, "play_album", "growth");
		else if (2 == album.getType())
			MobclickAgent.onEvent(this, "play_album", "user");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		DrawableFactory.release(buttonBackground);
		super.onDestroy();
		// album is null when onCreate finished early, so release and cancelShare are guarded;
		// cancelShare stops any share preparation still pending.
		if (album != null) {
			album.release();
			album.cancelShare();
		}
	}
}
