/*
 * Shows the comments on one media item, album or theme album. The user can post text comments,
 * hold a button to record voice comments, reply to others, delete their own comments and play
 * voice comments. onCreate decodes shared bitmaps, builds a delete sheet and decorations, then
 * loadTargetMedia picks the target from an Intent extra. Only if that succeeds are the views
 * found, the list built, the listeners bound and a refresh started. Results return through
 * listener callbacks (comment update, publish, remove, file download, voice player), which redraw
 * the list or reset state. The static instance lets the static playVoiceComment reach the live
 * activity, whose playback fields the download and player callbacks share.
 */
package cn.bridaren.shuidi.ui.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.ui.graphics.BlurHelper;
import cn.cydevex.ui.widget.list.RefreshFooterCallBack;
import cn.cydevex.ui.widget.list.RefreshHeaderCallBack;
import cn.cydevex.ui.widget.list.RefreshList;
import cn.cydevex.ui.widget.list.RefreshListHeadView;
import cn.cydevex.ui.widget.list.ViewLoadMore;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLikeBaseImp;
import cn.bridaren.shuidi.background.data.common.comment.Comment;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.views.VoicePlayer;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.ViewVoiceInputAmp;

import java.io.File;
import java.io.IOException;

/**
 * The activity implements every callback itself, so list, touch, sheet, refresh, download, player
 * and comment-service events all land here.
 */
@SuppressLint("NewApi")
public class ActivityMediaComment extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SDEditSheet.OnEditItemSelectedListener, SrcWithCommentAndLike.OnCommentUpdateListener, IFile.FileDownloadListener, VoicePlayer.Listener, RefreshHeaderCallBack, RefreshFooterCallBack, SrcWithCommentAndLike.PublishCommentListener, SrcWithCommentAndLike.RemoveCommentListener {
	/**
	 * These public static bitmaps are decoded in each onCreate and recycled in onDestroy, so they
	 * are only valid while an instance is alive.
	 */
	public static Bitmap micNormalBitmap;
	public static Bitmap micPressedBitmap;
	public static Bitmap micSendBitmap;
	public static Bitmap micCancelBitmap;
	/**
	 * Set at the start of onCreate and cleared at the end of onDestroy. playVoiceComment
	 * dereferences it, so it needs a live instance.
	 */
	static ActivityMediaComment instance;
	/**
	 * The target whose comments are shown. loadTargetMedia assigns a media, an album or a theme
	 * album here.
	 */
	SrcWithCommentAndLikeBaseImp mediaItem;
	/** The picture shown above the comments: the media's image or the album's cover. */
	IFile coverPhoto;
	private RefreshList commentList;
	private SDNavigationBar navigationBar;
	private EditText commentInput;
	private MediaCommentAdapter adapter;
	private ViewLoadMore listFooter;
	ButtonDrawable2 topDecoration;
	ButtonDrawable2 bottomDecoration;
	private SDEditSheet actionSheet;
	private ViewVoiceInputAmp voiceAmplitudeView;
	private Button voiceButton;
	private MediaRecorder recorder;
	private long recordStartTime;
	/**
	 * The file the current recording writes to. It is deleted on cancel, on a too-short recording
	 * or on a failed prepare; otherwise it is passed to publishVoiceComment.
	 */
	private File recordFile;
	/**
	 * Created near the end of onCreate. showVoiceComment posts message 27 to it.
	 */
	private CommentEventHandler eventHandler;
	private ButtonDrawable inputBackground;
	private ButtonDrawable2 inputFrameBackground;
	BlurHelper micIconDrawable;
	BlurHelper sendIconDrawable;
	/**
	 * An index into mediaItem.comments(). onItemLongClick computes it and onEditItemSelected reads
	 * it when delete is chosen.
	 */
	private int selectedIndex;
	/**
	 * -1 means the user is not replying. It is set when another user's comment is tapped, checked
	 * in sendTextComment, and reset to -1 after a successful publish.
	 */
	private long replyToId = -1L;
	private long replyToSeq = -1;
	private Comment replyTo;

	/**
	 * The voice playback state shared by playVoiceComment, onFileDownloadFinish and resetPlayback.
	 */
	CommentItemView currentPlayingItem = null;
	Comment currentVoiceComment = null;
	int playImgIndex = 0;

	/**
	 * True while the current voice comment's file is downloading, not while its audio plays;
	 * onFileDownloadFinish sets it back to false.
	 */
	boolean isVoicePlaying = false;
	/**
	 * Does nothing when no recording is active. MediaRecorder.stop throws a RuntimeException when
	 * no valid audio was captured; catching it lets release and the optional delete still run.
	 */
	private void stopRecording(boolean deleteFile) {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		recorder.release();
		// A null recorder is how prepareRecorder and finishVoiceRecord tell that no recording is
		// active.
		recorder = null;

		if (deleteFile) {
			recordFile.delete();
		}
	}

	/**
	 * Returns false when no target can be found, and onCreate then finishes. The extras are
	 * checked in a fixed order: media_server_id, then album_id, then "theme album id"; the first
	 * one present wins. With none present it shows a toast and finishes here as well.
	 */
	private boolean loadTargetMedia() {
		Intent it = getIntent();

		long id = -1;
		if (it.hasExtra("media_server_id")) {
			id = it.getLongExtra("media_server_id", -1);
			IMedia media = ShuiDi.controller().getMediaAll().mediaWithServerID(id);
			if (null == media) {
				return false;
			}
			mediaItem = media;
			// Each branch sets coverPhoto, which initCommentList shows as a list header when it is
			// non-null.
			coverPhoto = media.image();
		} else if (it.hasExtra("album_id")) {
			id = it.getLongExtra("album_id", -1);
			IAlbum album = ShuiDi.controller().getIAlbumManager().albumWithId(id);

			if (album == null) {
				Toast.makeText(this, "找不到这个album， albumId：" + id, Toast.LENGTH_LONG).show();
				return false;
			}
			mediaItem = album;
			coverPhoto = album.cover();
		}
		else if(it.hasExtra("theme album id")){
			id = it.getLongExtra("theme album id", -1);
			ThemeAlbum album = ShuiDi.controller().getThemeAlbumManager().themeAlbumWithServerId(id);

			if (album == null) {
				Toast.makeText(this, "找不到这个album， albumId：theme album id", Toast.LENGTH_LONG).show();
				return false;
			}
			mediaItem = album;
			coverPhoto = album.getOverViewCover();
		}
		else{
			Toast.makeText(this, "发生严重错误", Toast.LENGTH_SHORT).show();
			finish();
			return false;
		}

		return true;
	}

	/**
	 * Tapping the current item while its file is still downloading cancels the download and
	 * forgets the item. Tapping it while it plays stops the player. Tapping a different item first
	 * cancels any download pending for the previous one and sets the previous item's play image to
	 * index 3. The new item then becomes current: it plays at once if its voice file has a local
	 * path, otherwise it is downloaded and played in onFileDownloadFinish.
	 */
	public static void playVoiceComment(CommentItemView civ) {
		if (civ == instance.currentPlayingItem) {
			if (instance.isVoicePlaying) {
				instance.currentVoiceComment.voice().cancelDownload();
				instance.currentVoiceComment.voice().unregisterDownloadListener(instance);
				if (null != instance.currentPlayingItem) {
					instance.currentPlayingItem.hideDownloading();
				}
				instance.currentPlayingItem = null;
				instance.currentVoiceComment = null;
				instance.playImgIndex = 0;
			}
			else {
				VoicePlayer.stop();
			}
		}
		else {
			if (null != instance.currentVoiceComment) {
				if (instance.isVoicePlaying) {
					instance.currentVoiceComment.voice().cancelDownload();
					instance.currentVoiceComment.voice().unregisterDownloadListener(instance);
					if (null != instance.currentPlayingItem) {
						instance.currentPlayingItem.hideDownloading();
					}
				}
				// Index 3 is the same value resetPlayback sets when playback ends.
				instance.currentPlayingItem.setViewVoicePlayImgIndex(3);
			}
			instance.currentVoiceComment = civ.comment;
			instance.currentPlayingItem = civ;
			// A null path means the voice file is not stored locally yet.
			if (civ.comment.voice().path() == null) {
				instance.isVoicePlaying = true;
				instance.currentVoiceComment.voice().registerDownloadListener(instance);
				instance.currentVoiceComment.voice().download();
				civ.showDownloading();
			}
			else {
				instance.isVoicePlaying = false;
				instance.showVoiceComment(civ.comment);
			}
		}
	}

	private void findViews() {
		commentList = (RefreshList) findViewById(R.id.media_comment_list);

		navigationBar = (SDNavigationBar) findViewById(R.id.navigation_bar);

		commentInput = (EditText) findViewById(R.id.media_comment_input);
		
		voiceAmplitudeView = (ViewVoiceInputAmp)findViewById(R.id.view_media_comment_voice_amplitude);
		voiceButton = (Button)findViewById(R.id.btn_media_comment_voice_input);
	}
	
	/**
	 * When there is a cover, it is added as a non-selectable list header. That extra header is why
	 * onItemLongClick subtracts 2 rather than 1. A local cover is decoded at once; otherwise
	 * ImageLoadCallback fills the view once the download finishes.
	 */
	private void initCommentList(){
		if (null != coverPhoto) {
			IFile p = coverPhoto;
			ImageItemView imageItemView = new ImageItemView(this, this);
			imageItemView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			FrameLayout f = new FrameLayout(this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			f.addView(imageItemView, layoutParams);
			f.setPadding(10, 10, 10, 0);
			// The header is added before setAdapter below; older ListView versions reject headers
			// added after an adapter is set.
			commentList.addHeaderView(f, null, false);
			String photoPath = p.path();
			if (photoPath != null) {
				imageItemView.setImageBitmap(Util.loadImage(photoPath, 800));
			} else {
				p.registerDownloadListener(new ImageLoadCallback(this, imageItemView, p));
				p.download();
			}
		}
		
		micIconDrawable = new BlurHelper();

		sendIconDrawable = new BlurHelper();

		Bitmap micIcon = BitmapFactory.decodeResource(getResources(), R.drawable.comment_mic_icon);
		Bitmap sendIcon = BitmapFactory.decodeResource(getResources(), R.drawable.comment_send_icon);
		micIconDrawable.setBitmap(micIcon, 50, 50);
		sendIconDrawable.setBitmap(sendIcon, 50, 50);
		listFooter = new ViewLoadMore(this);

		commentList.setRefreshFooterView(listFooter, this);
		// There is no paging: the footer starts off, canLoadMore returns false and doLoadMore is
		// empty. Only pull-to-refresh reloads the comments.
		commentList.setHasMoreState(false);

		RefreshListHeadView header = new RefreshListHeadView(this);
		commentList.setRefreshHeaderView(header, this);
		adapter = new MediaCommentAdapter(this);
		commentList.setAdapter(adapter);
		
		inputBackground = DrawableFactory.createSendButtonBackground(getResources());
		findViewById(R.id.media_comment_send_bn).setBackgroundDrawable(inputBackground);

		inputFrameBackground = DrawableFactory.createInputBackground(getResources());
		commentInput.setBackgroundDrawable(inputFrameBackground);
	}

	private void bindListeners() {
		navigationBar.getLeftBn().setOnClickListener(this);
		findViewById(R.id.media_comment_send_bn).setOnClickListener(this);

		// Listens for comment reloads on the target; onDestroy clears this listener.
		mediaItem.setOnCommentUpdateListener(this);

		commentList.setOnItemLongClickListener(this);
		commentList.setOnItemClickListener(this);

		voiceButton.setOnTouchListener(this);

		findViewById(R.id.media_comment_input_method).setOnClickListener(this);
	}

	/**
	 * If the text box is already showing, this only raises the keyboard. Otherwise it switches
	 * from voice mode to text mode and unchecks the checkbox that hideCommentInput checks.
	 */
	private void showCommentInput() {
		if (commentInput.getVisibility() == View.VISIBLE) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentInput, 0);
		}
		else {
			findViewById(R.id.media_comment_send_bn).setVisibility(View.VISIBLE);
			commentInput.setVisibility(View.VISIBLE);
			commentInput.requestFocus();
			
			((CheckBox)findViewById(2131230864)).setChecked(false);
			
			voiceButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches to voice mode only when text mode is showing: it hides the text box and send
	 * button, shows the voice button, checks the checkbox and hides the keyboard.
	 */
	private void hideCommentInput() {
		if (commentInput.getVisibility() == View.VISIBLE) {
			commentInput.setVisibility(View.GONE);
			findViewById(R.id.media_comment_send_bn).setVisibility(View.GONE);
			voiceButton.setVisibility(View.VISIBLE);
			
			((CheckBox)findViewById(2131230864)).setChecked(true);
			
			UiUtil.hideSoftInput(this);
		}
	}
	
	private void toggleInputMode(){
		if(commentInput.getVisibility() == View.VISIBLE){
			hideCommentInput();
		}
		else{
			showCommentInput();
		}
	}
	
	/**
	 * Empty text is ignored with no feedback. A reply passes the stored comment; the result
	 * arrives in onPublishCommentFinished, which dismisses the HUD.
	 */
	private void sendTextComment(){
		String cm = commentInput.getText().toString();
		if (cm.length() != 0) {
			SDProgressHUD.showProgressHUB(this, "发布中...");
			if (replyToId != -1) {
				mediaItem.publishComment(cm, replyTo, this);
			} 
			else {
				mediaItem.publishComment(cm, null, this);
			}
		}
	}
	
	/**
	 * The button text and amplitude view change only if the recorder actually started.
	 */
	private void startVoiceRecord(){
		if (prepareRecorder()) {
			voiceButton.setText("松开 发布");
			voiceAmplitudeView.startVoiceInput(recorder);
			unmarkVoiceCancel();
		}
	}
	
	private void markVoiceCancel(){
		voiceAmplitudeView.notifyCancelInputVoice();
		voiceButton.setText("松开 取消");
	}
	
	private void unmarkVoiceCancel(){
		voiceButton.setText("松开 发布");
		voiceAmplitudeView.clearNotifyCancelInputVoice();
	}
	
	private void cancelVoiceRecord(){
		voiceButton.setText("按住 说话");
		stopRecording(true);
		voiceAmplitudeView.cancelVoiceInput();
	}
	
	/**
	 * Called on release; it ends the amplitude display even if nothing was recorded.
	 */
	private void finishVoiceRecord(){
		voiceButton.setText("按住 说话");
		voiceAmplitudeView.cancelVoiceInput();
		// nothing was recorded if the recorder could not be prepared
		if (recorder == null) {
			return;
		}
		// The cast applies to the millisecond difference before dividing, so seconds are
		// truncated. For example, 1999 ms gives 1 and is rejected as too short, while 2500 ms
		// gives 2 and is published.
		int duration = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
		if (duration < 2) {
			stopRecording(true);
			Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
		} 
		else {
			stopRecording(false);
			SDProgressHUD.showProgressHUB(this, "发布中...");
			mediaItem.publishVoiceComment(recordFile,
					duration, this);
		}
	}
	
	/**
	 * If a recording is already active, this returns true without starting another. Otherwise it
	 * creates the output file on external storage and sets up AMR-NB from the microphone.
	 * MediaRecorder requires source, then format, then encoder and output file, all before
	 * prepare. The start time is taken just before start so the duration excludes setup.
	 */
	private boolean prepareRecorder(){
		if (recorder == null) {
			recordFile = new File(Environment.getExternalStorageDirectory(),
					"123.amr");
			try {
				recordFile.createNewFile();
			} catch (IOException e1) {
				Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
				e1.printStackTrace();
				return false;
			}
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordFile.getAbsolutePath());
			try {
				recorder.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				releaseFailedRecorder();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				releaseFailedRecorder();
				return false;
			}

			recordStartTime = System.currentTimeMillis();
			recorder.start();
		}
		
		return true;
	}
	
	/**
	 * Cleans up after prepare fails and nulls both fields, so the next press starts from scratch.
	 */
	private void releaseFailedRecorder(){
		recordFile.delete();
		recorder.release();
		recordFile = null;
		recorder = null;

		Toast.makeText(this, "音频设备初始化失败", Toast.LENGTH_SHORT).show();
	}

	public void onDataChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Requires the comment's voice path to be non-null. Message 27 is removed before being
	 * re-sent, so only one is ever queued; it fires 500 ms later.
	 */
	public void showVoiceComment(Comment cm) {
		String voicePath = cm.voice().path();
		VoicePlayer.play(new File(voicePath), this);
		eventHandler.removeMessages(27);
		eventHandler.sendEmptyMessageDelayed(27, 500);
	}

	@Override
	public void onFileDownloadFinish(IFile.FileType type, boolean result) {
		Log.v("TAG", "voiceDownloadFinishWithResult:" + result);
		isVoicePlaying = false;
		if (null != currentPlayingItem) {
			currentPlayingItem.hideDownloading();
		}
		currentVoiceComment.voice().unregisterDownloadListener(this);
		if (result) {
			showVoiceComment(currentVoiceComment);
		} else {
			currentVoiceComment = null;
			currentPlayingItem = null;
		}
	}

	@Override
	public void onCommentUpdate(boolean result, String errMsg) {
		commentList.setHasMoreState(false);
		commentList.onRefreshFinished();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean canRefresh() {
		return true;
	}

	@Override
	public void doLoadMore() {

	}

	@Override
	public boolean canLoadMore() {
		return false;
	}

	/**
	 * Action 27 of the action sheet deletes the comment at selectedIndex.
	 */
	@Override
	public void onEditItemSelected(int what) {
		switch (what) {
		case 27:
			mediaItem.removeComment(mediaItem.comments().get(selectedIndex), this);
			break;
		}
	}

	@Override
	public void onRemoveCommentFinished(boolean succ, String errMsg) {
		if (!succ) {
			Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Pull-to-refresh reloads the comments, and the result returns through onCommentUpdate.
	 */
	@Override
	public void doRefresh() {
		mediaItem.updateComment();
	}

	@Override
	public void resetPlayback() {
		if (null != currentPlayingItem) {
			currentPlayingItem.setViewVoicePlayImgIndex(3);
			currentPlayingItem = null;
		}
		currentVoiceComment = null;
		playImgIndex = 0;
	}

	@Override
	public void onPublishCommentFinished(boolean result, String errMsg) {
		// The HUD shown by sendTextComment or finishVoiceRecord is dismissed on both success and
		// failure.
		SDProgressHUD.dismiss(this);
		if (result) {
			// replyToSeq is not reset; the comment replied to is cleared together with replyToId.
			replyToId = -1;
			replyTo = null;
			commentInput.getText().clear();
			commentInput.setHint("");
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(this.commentInput.getWindowToken(), 0);
			}
		} else {
			Toast.makeText(this, "评论发布失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the HUD shows. Otherwise the action sheet gets the first chance to
		// consume it, and only then is the activity closed.
		if (!SDProgressHUD.isShowing(this) && !actionSheet.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_nav_button:
			finish();
			break;
		case R.id.media_comment_send_bn:
			sendTextComment();
			break;
		case R.id.media_comment_input_method:
			toggleInputMode();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first, so playVoiceComment can reach this instance as soon as the list exists.
		instance = this;

		micNormalBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_radio_normal);
		micPressedBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_radio_pressed);
		micSendBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_radio_send);
		micCancelBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_radio_cancel);

		setContentView(R.layout.activity_media_comments);

		// Items 27 and 28 are passed back to onEditItemSelected, which acts only on 27; choosing
		// 28 does nothing there.
		actionSheet = new SDEditSheet(this, this, null);
		actionSheet.addEditItem("删除评论", 27, SDEditSheet.EditType.kDestructAction);
		actionSheet.addEditItem("取消", 28, SDEditSheet.EditType.kCancelAction);

		topDecoration = new ButtonDrawable2();
		Bitmap topDecorationIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_layer_top);
		Resources r = getResources();
		int bj = r.getDimensionPixelSize(R.dimen.bg_layer_top_y);
		int bkPadding = r
				.getDimensionPixelSize(R.dimen.bg_layer_selected_padding);
		int wPadding = r.getDimensionPixelSize(R.dimen.bg_layer_white_padding);
		int shadowHeight = r
				.getDimensionPixelSize(R.dimen.bg_layer_shadow_height);

		topDecoration.setBitmap(topDecorationIcon, bkPadding, bj, shadowHeight,
				wPadding);

		int bottomShadowHeight = r
				.getDimensionPixelSize(R.dimen.bg_layer_bottom_shadow_height);
		int bottomY = r.getDimensionPixelSize(R.dimen.bg_layer_bottom_y);
		int bottomPadding = r
				.getDimensionPixelSize(R.dimen.bg_layer_without_image_padding);
		int whiteBottomPadding = r
				.getDimensionPixelSize(R.dimen.bg_layer_bottom_white_padding);
		bottomDecoration = new ButtonDrawable2();
		Bitmap shadowIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_layer_bottom);
		bottomDecoration.setBitmap(shadowIcon, bottomPadding,
				bottomShadowHeight, whiteBottomPadding, bottomY);

		// When loading fails, the views and listeners are never set up. onDestroy copes with this
		// through its null checks on commentInput and mediaItem.
		if (!loadTargetMedia()) {
			finish();
		} else {
			findViews();
			
			initCommentList();

			bindListeners();

			// A refresh starts only for targets that show comments.
			if (mediaItem.showCommentsAndLike()) {
				commentList.showRefresh();
				mediaItem.updateComment();
			}
			
			eventHandler = new CommentEventHandler();
			
			SharedPreferences p = ShuiDi.instance().getCommonPreference();
			// Restores the mode that onDestroy saved by toggling the input mode once.
			if(p.getBoolean("input_method_is_voice", false))
			{
				toggleInputMode();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		//record the input mode
		SharedPreferences p = ShuiDi.instance().getCommonPreference();
		// Saves false while text input is visible. Anything else, including a null commentInput
		// after a failed load, saves true.
		if(commentInput != null && commentInput.getVisibility() == View.VISIBLE)
		{
			SharedPreferences.Editor e = p.edit();
			e.putBoolean("input_method_is_voice", false);
			e.commit();
		}
		else
		{
			SharedPreferences.Editor e = p.edit();
			e.putBoolean("input_method_is_voice", true);
			e.commit();
		}
		
		super.onDestroy();

		DrawableFactory.release(inputBackground);

		DrawableFactory.release(inputFrameBackground);

		if (mediaItem != null) {
			mediaItem.setOnCommentUpdateListener((SrcWithCommentAndLike.OnCommentUpdateListener) null);
		}

		// Only the first static bitmap is null-checked; all four are recycled together.
		if (null != micNormalBitmap) {
			micNormalBitmap.recycle();
			micPressedBitmap.recycle();
			micSendBitmap.recycle();
			micCancelBitmap.recycle();
			
			if (sendIconDrawable != null) {
				sendIconDrawable.release();
				micIconDrawable.release();
			}
		}
		
		instance = null;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Only comment rows start a reply; header rows and the user's own comments are ignored.
		if (view instanceof CommentItemView) {
			CommentItemView civ = (CommentItemView) view;
			Comment comment = civ.getComment();
			if (null != comment) {
				if (comment.commentatorId() != ShuiDi.controller().getAccount().getShuidiNum()) {
					replyToId = comment.commentatorId();
					replyToSeq = comment.id();
					replyTo = comment;
					commentInput.getText().clear();
					// The hint shows who is being replied to, and the input is cleared first so no
					// earlier text is kept.
					commentInput.setHint("回复" + comment.commentator());
					showCommentInput();
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int i, long l) {
		// Subtracts the list header rows: the refresh header, plus the cover header when present.
		selectedIndex = i - (null != coverPhoto ? 2 : 1);
		// Only one's own comments can be deleted.
		if (mediaItem.comments().get(selectedIndex).commentatorId() != ShuiDi.controller().getAccount().getShuidiNum()) {
			return false;
		}
		// The sheet's delete item then calls onEditItemSelected, which uses selectedIndex.
		actionSheet.show();
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startVoiceRecord();
			voiceButton.setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			voiceButton.setPressed(false);
			if (event.getY() < 0) {
				cancelVoiceRecord();
			}
			else {
				finishVoiceRecord();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() < 0) {
				markVoiceCancel();
			}
			else {
				unmarkVoiceCancel();
			}
			break;
		}
		return true;
	}
}
