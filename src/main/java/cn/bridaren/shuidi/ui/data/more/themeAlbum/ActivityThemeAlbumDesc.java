/*
 * Shows a single theme album and lets the user browse, edit, rename, delete and share it. An album
 * is passed in through one of two static slots: a locally known album, or a ThemeAlbumNeedQuery
 * built from a server id, which this class also uses as its ThemeAlbum. The query path shows a
 * loading state and fills the views only when onThemeAlbumQueryFinished reports success; reload
 * repeats the query. Sharing is asynchronous: tryShare records the platform, prepareShare reports
 * back through onPrepareShardFinished, doShare sends to the chosen platform, and a successful
 * share result is reported through kReqShare.
 */
package cn.bridaren.shuidi.ui.data.more.themeAlbum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.image.Util;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.openutils.OpenUtils.PlatformType;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbumNeedQuery;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.data.ActivityDataBase;
import cn.bridaren.shuidi.ui.data.more.themeAlbum.edit.ActivityThemAlbumEdit;
import cn.bridaren.shuidi.ui.views.ViewThemeOverView;
import cn.bridaren.shuidi.ui.widget.SDEditSheet.EditType;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityThemeAlbumDesc extends ActivityDataBase implements
		ThemeAlbum.OnPrepareShareFinishedListeher, ThemeAlbumNeedQuery.OnThemeAlbumQueryFinishedListener {

	private static final int kReqModifyAlbumName = 28;
	private static final int kReqShare = 29;
	
	private static ThemeAlbum destAlbum;
	private static ThemeAlbumNeedQuery destQueryAlbum;

	public static void open(Context cur, long id) {
		ThemeAlbum album = ShuiDi.controller().getThemeAlbumManager()
				.themeAlbumWithServerId(id);
		// An album found locally is shown at once; otherwise only the id is known, so the album
		// must be fetched from the server.
		if (album != null) {
			open(cur, album);
		} else {
			ThemeAlbumNeedQuery quertAlbum = new ThemeAlbumNeedQuery(id);
			open(cur, quertAlbum);
		}
	}

	/**
	 * The query slot is cleared here because onCreate prefers it and would otherwise show an older
	 * queried album.
	 */
	public static void open(Context cur, ThemeAlbum album) {
		destAlbum = album;
		destQueryAlbum = null;
		Intent intent = new Intent(cur, ActivityThemeAlbumDesc.class);
		cur.startActivity(intent);
	}

	/**
	 * destAlbum is left as it is; onCreate ignores it whenever this query slot is set.
	 */
	public static void open(Context cur, ThemeAlbumNeedQuery album) {
		destQueryAlbum = album;
		Intent intent = new Intent(cur, ActivityThemeAlbumDesc.class);
		cur.startActivity(intent);
	}

	private ThemeAlbumNeedQuery queryAlbum;
	private ThemeAlbum album;
	private ViewThemeOverView themeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A pending query album takes precedence over a plain album. Both static slots are cleared
		// when the screen closes for good, so a recreated screen shows the same album and the next
		// launch starts clean.
		if (destQueryAlbum != null) {
			queryAlbum = destQueryAlbum;
			album = queryAlbum;
		} else {
			album = destAlbum;
		}
		// The album is handed to the base class through src before super.onCreate runs.
		src = album;
		super.onCreate(savedInstanceState);
		// On the query path the album's data is not loaded yet, so views are filled in the query
		// callback instead of here.
		if (queryAlbum != null) {
			showLoading();
			queryAlbum.query(this);
		} else {
			updateViewByData();
		}
	}

	@Override
	protected long getTime() {
		return album.getCreateTime();
	}

	@Override
	protected void onDestroy() {
		if (themeView != null) {
			themeView.clear();
			themeView = null;
		}
		// Kept while the screen is only recreated, so the new instance shows the same album.
		if (isFinishing()) {
			// Each slot is cleared only if it still holds this screen's album, so a newer open()
			// that already replaced it is not wiped.
			if (destQueryAlbum == queryAlbum)
				destQueryAlbum = null;
			if (destAlbum == album)
				destAlbum = null;
		}
		super.onDestroy();
	}

	@Override
	protected void updateViewByData() {
		String title = album.getName();
		navigationBar.setTitle(title);
		themeView.setThemeAlbumCoverFile(album.getOverViewCover());
		super.updateViewByData();
	}

	@Override
	protected View addMyViews() {
		themeView = new ViewThemeOverView(this);
		themeView.findViewById(R.id.viewThemeAlbumImgContainer)
				.setOnClickListener(this);
		return themeView;
	}

	private static final int kTagEditPages = 50;
	private static final int kTagModifyName = 51;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.viewThemeAlbumImgContainer:
			// An empty album has nothing to browse, so the user gets a hint and is sent to the
			// editor instead.
			if (album.itemCount() == 0) {
				Toast.makeText(this, "这个主题相册还没有照片 请先添加一些照片吧!", Toast.LENGTH_SHORT)
						.show();
				ActivityThemAlbumEdit.open(this,
						album.getEditor(), false);
			} else {
				ActivityThemeAlbumBrowserTwo.open(this, album);
			}
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	@Override
	protected void showEditSheetForClickEditBn() {
		sdEditSheet.removeAllEditItem();
		sdEditSheet.addEditItem("编辑相册照片", kTagEditPages, EditType.kNone);
		sdEditSheet.addEditItem("修改相册名称", kTagModifyName, EditType.kNone);
		sdEditSheet.addEditItem("删除相册", 23, EditType.kDestructAction);
		sdEditSheet.addEditItem("取消", 24, EditType.kCancelAction);
		sdEditSheet.show();
	}

	@Override
	protected void showExportSheet() {
		sdEditSheet.removeAllEditItem();
		// Tags 25, 26 and 27 map to QZone, Tencent Weibo and Sina in onEditSheetItemSelected; 30
		// and 31 there are the two WeChat targets.
		sdEditSheet.addShareToEditItem(28,
				25, 26, 27);
		// The show toggle appears only for editable albums, and its label and tag (32 or 33)
		// follow the current shared state.
		if (album.editable()){
			if (album.sharedToShow()) {
				sdEditSheet.addEditItem("取消分享到宝宝秀", 33, EditType.kOtherAction);
			}else {
				sdEditSheet.addEditItem("分享到宝宝秀", 32, EditType.kOtherAction);
			}
		}
		sdEditSheet.addEditItem("取消", 24, EditType.kCancelAction);
		sdEditSheet.show();
	}

	@Override
	protected void onEditSheetItemSelected(int tag) {
		switch (tag) {
		case 25:
			tryShare(PlatformType.kPlatformQZoneShare);
			break;
		case 26:
			tryShare(PlatformType.kPlatformTencentWeibo);
			break;
		case 27:
			tryShare(PlatformType.kPlatformSina);
			break;
		case 31:
			tryShare(PlatformType.kPlatformWeixinSession);
			break;
		case 30:
			tryShare(PlatformType.kPlatformWeixinTimeline);
			break;
		case 32:
			album.setShareToShow(true);
			Toast.makeText(this, "分享到宝宝秀成功", Toast.LENGTH_SHORT).show();
			break;
		case 33:
			album.setShareToShow(false);
			Toast.makeText(this, "已取消分享", Toast.LENGTH_SHORT).show();
			break;
		case kTagEditPages:
			ActivityThemAlbumEdit.open(this, album.getEditor(), false);
			break;
		case kTagModifyName:
			Intent intent = new Intent(this, ActivityEditText.class);
			ActivityEditText.initOpenIntent(intent, "修改主题相册名称", null,
					null, album.getName(), "请输入主题相册名称", false);
			startActivityForResult(intent, kReqModifyAlbumName);
			break;
		// The album is removed and committed, then the screen closes because its album no longer
		// exists.
		case 29:
			ThemeAlbum.Editor editor = album.getEditor();
			editor.remove();
			editor.commit();
			finish();
			break;
		}
	}

	private void tryShare(PlatformType type) {
		// The platform is stored before the asynchronous prepare step because doShare reads it
		// later in the callback.
		destShareType = type;
		if (album.itemCount() == 0) {
			Toast.makeText(this, "这个相册一张相片都没有还不能分享",
					Toast.LENGTH_SHORT).show();
		} else {
			SDProgressHUD.showProgressHUB(this, "准备分享");
			album.prepareShare(this);
		}
	}

	private PlatformType destShareType;

	@Override
	public void onPrepareShardFinished(boolean res, String desc, String url) {
		// The progress HUD is dismissed on both outcomes; on failure desc holds the message shown
		// to the user.
		SDProgressHUD.dismiss(this);
		if (res) {
			doShare(desc, url);
		} else {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == kReqModifyAlbumName) {
			if (resultCode == RESULT_OK) {
				// The edited name is read from the "result" extra, committed through the editor,
				// and shown in the title.
				String text = data.getStringExtra("result");
				ThemeAlbum.Editor editor = album.getEditor();
				editor.setName(text);
				editor.commit();
				navigationBar.setTitle(text);
			}
		}else if (requestCode == kReqShare) {
			if (resultCode == RESULT_OK) {
				// The share is reported only when the share screen returns RESULT_OK.
				album.reportShared();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doShare(String desc, String url) {
		String picPath = album.getOverViewCover().path();
		// A 200.0f rectangle thumbnail of the cover file is used as the preview image for every
		// platform.
		SDBitmap bitmap = new SDBitmap(Util.getPhotoFileRectangleThumbnail(
				picPath, 200.0f));
		if (PlatformType.kPlatformWeixinSession == destShareType
				|| PlatformType.kPlatformWeixinTimeline == destShareType) {
			// Both WeChat targets use the same call; the last argument is true for a chat session
			// and false for the timeline.
			OpenUtils.instance().shareUrlToWechat(
					url,
					"分享主题相册",
					desc,
					bitmap,
					PlatformType.kPlatformWeixinSession == destShareType);
		}else {
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			
			//对qzone单独处理
			if (PlatformType.kPlatformQZoneShare == destShareType) {
				// QZone also receives the album's cover URL; the other platforms get the local
				// cover path instead.
				OpenUtils.instance().tryAddQzoneShare(this, 
						"分享主题相册", url, desc, album.getCoverUrl(), bitmap, bundle, kReqShare);
			}else {
				OpenUtils.instance().tryShare(this, destShareType, desc, picPath, bitmap, bundle, kReqShare);
			}
		}
	}

	@Override
	protected boolean editAble() {
		return album.editable();
	}

	@Override
	protected void doClearWorkBeforeFinish() {

	}

	@Override
	public void onThemeAlbumQueryFinished(boolean res, String errorMsg,
			int errorCode) {
		stopLoading();
		if (res) {
			updateViewByData();
		} else {
			// An error code of -1 shows an alert; any other error shows its message and switches
			// to the load-failed state.
			if (errorCode == -1) {
				showAlert();
			}else {
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
				onLoadFail();
			}
		}
	}

	@Override
	protected void reload() {
		// This reuses the pending query album, which is set only when the screen was opened by
		// server id.
		queryAlbum.query(this);
	}
}
