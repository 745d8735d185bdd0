/*
 * Records a short voice clip over a picture and returns the clip's file path and its length in
 * whole seconds to the caller. The caller passes the picture through the static open method, which
 * parks it in a static field. onCreate takes that value over and clears the field, and closes the
 * screen at once if it is empty. Holding the record button starts a MediaRecorder, dragging above
 * the button arms cancel, and releasing either keeps or deletes the file. A kept clip can be
 * replayed through the play checkbox, and leaving with a kept clip opens a sheet that offers to
 * save or discard it.
 */
package cn.bridaren.shuidi.ui.data.more.themeAlbum.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.ViewVoiceInputAmp;

import java.io.File;
import java.io.IOException;

public class ActivityThemeAlbumVoiceInput extends ActivityClearDrawables implements
		View.OnClickListener, View.OnTouchListener,
		IFile.FileDownloadListener, SDEditSheet.OnEditItemSelectedListener {
	private static final String kTextWaitPressed = "按住 录音";
	private static final String kTextWaitPressedHasVoice = "按住 重录";
	private static final String kTextReleaseSubmit = "松开 确定";
	private static final String kTextReleaseCancel = "松开 取消";

	/**
	 * Handoff slot between open and onCreate; it is static so the new instance can read it, and
	 * onCreate clears it once read.
	 */
	private static IFile destMedia;
	private IFile media;

	private ImageView imgMedia;
	private Bitmap mediaBmp;
	private ViewVoiceInputAmp viewVoiceInput;
	private Button bnVoiceInput;
	private View bnSubmit;
	private View bnBack;
	private TextView textVoiceDuration;
	private View vgVoice;
	private CheckBox ckVoicePlay;

	/**
	 * waitFile is the file being recorded right now; finishedFile is the last clip that lasted at
	 * least one second, and whether it is set decides the re-record label and the save-or-discard
	 * prompt.
	 */
	private File waitFile;
	private File finishedFile;
	/**
	 * Wall-clock start in milliseconds, used by finishVoiceInput to compute voiceDuration.
	 */
	private long audioRecordStartTime;
	private int voiceDuration;
	/**
	 * Non-null only while a recording runs; onTouch uses this to tell a real release from one that
	 * follows a failed start.
	 */
	private MediaRecorder recorder;
	private MediaPlayer voicePlayer;

	private SDEditSheet sheetGiveUp;
	/**
	 * Consecutive tags 28, 29 and 30, which the sheet passes back through onEditItemSelected.
	 */
	private static final int kTagGiveUp = 28;
	private static final int kTagSave = kTagGiveUp + 1;
	private static final int kTagCancel = kTagSave + 1;

	/**
	 * The picture travels through destMedia rather than the Intent, so starting this activity any
	 * other way leaves media null and onCreate finishes immediately.
	 */
	public static void open(Activity act, IFile lrcImage, int requestCode) {
		Intent intent = new Intent(act, ActivityThemeAlbumVoiceInput.class);
		destMedia = lrcImage;
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * Read from the Intent delivered with RESULT_OK; getVoiceDuration gives 0 when the extra is
	 * absent.
	 */
	public static String getVoiceFilePath(Intent data) {
		return data.getStringExtra(kVoicePath);
	}

	public static int getVoiceDuration(Intent data) {
		return data.getIntExtra(kVoiceDuration, 0);
	}

	private static final String kVoicePath = "voice path";
	private static final String kVoiceDuration = "voice duration";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_album_voice_input);
		media = destMedia;
		destMedia = null;
		if (media == null) {
			finish();
			return;
		}
		// The player must exist before setListener, which attaches the completion listener to it.
		voicePlayer = new MediaPlayer();

		getViews();
		setListener();
		initViews();

		// Shown when leaving with a finished clip: save submits it, give up deletes it and returns
		// RESULT_CANCELED.
		sheetGiveUp = new SDEditSheet(this, this, "你已经完成录音了");
		sheetGiveUp.addEditItem("保存语音", kTagSave, SDEditSheet.EditType.kNone);
		sheetGiveUp.addEditItem("放弃语音", kTagGiveUp, SDEditSheet.EditType.kDestructAction);
		sheetGiveUp.addEditItem("取消", kTagCancel, SDEditSheet.EditType.kCancelAction);
	}

	@Override
	protected void onDestroy() {
		if (mediaBmp != null) {
			mediaBmp.recycle();
			mediaBmp = null;
		}
		if (voicePlayer != null) {
			voicePlayer.release();
		}
		super.onDestroy();
	}

	private void getViews() {
		viewVoiceInput = (ViewVoiceInputAmp) findViewById(R.id.viewVoiceInputAmp);
		bnVoiceInput = (Button) findViewById(R.id.bnVoiceInput);
		bnSubmit = findViewById(R.id.bnSubmit);
		bnBack = findViewById(R.id.bnBack);
		textVoiceDuration = (TextView) findViewById(R.id.textVoiceDuration);
		vgVoice = findViewById(R.id.vgVoice);
		ckVoicePlay = (CheckBox) findViewById(R.id.bnVoicePlay);
	}

	/**
	 * With no local path yet the picture is downloaded, and onFileDownloadFinish decodes it later
	 * through the listener that setListener registered earlier.
	 */
	private void initViews() {
		imgMedia = (ImageView) findViewById(R.id.imgMedia);
		String path = media.path();
		if (path == null) {
			media.download();
		} else {
			mediaBmp = BitmapFactory.decodeFile(path);
			imgMedia.setImageBitmap(mediaBmp);
		}
		bnVoiceInput.setText(kTextWaitPressed);
	}

	private void setListener() {
		bnBack.setOnClickListener(this);
		bnSubmit.setOnClickListener(this);
		bnVoiceInput.setOnTouchListener(this);
		media.registerDownloadListener(this);
		ckVoicePlay
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton btn,
							boolean check) {
						if (check) {
							tryPlayVoice();
						} else {
							tryStopVoice();
						}
					}
				});
		voicePlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						ckVoicePlay.setChecked(false);
					}
				});
	}

	/**
	 * Each check replays from the start; the completion listener unchecks the box, which runs
	 * tryStopVoice.
	 */
	private void tryPlayVoice() {
		voicePlayer.stop();
		voicePlayer.reset();
		try {
			voicePlayer.setDataSource(finishedFile.getAbsolutePath());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			voicePlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		voicePlayer.start();
	}

	private void tryStopVoice() {
		voicePlayer.stop();
		voicePlayer.reset();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnBack:
			// With a kept clip the user is asked first; without one the screen closes with no
			// result set.
			if (finishedFile != null) {
				sheetGiveUp.show();
			} else {
				finish();
			}
			break;
		case R.id.bnSubmit:
			submit();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// A showing sheet consumes Back before any other handling.
		if (!sheetGiveUp.onBackPressed()) {
			if (finishedFile != null) {
				sheetGiveUp.show();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Returns the kept clip's absolute path together with its whole-second length.
	 */
	public void submit() {
		Intent data = new Intent();
		data.putExtra(kVoicePath, finishedFile.getAbsolutePath());
		data.putExtra(kVoiceDuration, voiceDuration);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns true so the button keeps receiving the rest of the gesture.
		int op = event.getAction();
		// Dragging above the button cancels the recording
		switch (op) {
		case MotionEvent.ACTION_DOWN:
			startVoiceInput();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			bnVoiceInput.setPressed(false);
			// recorder is null here when the start failed, so only the label is restored.
			if (recorder == null) {
				setBnVoiceInputTextWait();
			} else if (event.getY() < 0) {
				cancelVoiceInput();
			} else {
				finishVoiceInput();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() < 0) {
				notifyCancelInputVoice();
			} else {
				clearNotifyCancelInputViuce();
			}
			break;
		}
		return true;
	}

	private void startVoiceInput() {
		if (doStartVoiceInput()) {
			bnVoiceInput.setText(kTextReleaseSubmit);
			viewVoiceInput.startVoiceInput(recorder);
			clearNotifyCancelInputViuce();
			bnVoiceInput.setPressed(true);
		}
	}

	/**
	 * Unchecking the play box stops any replay first. If a recorder is already running it is left
	 * as it is and true is returned; otherwise a new file is created, and a toast is shown with
	 * false returned if creation fails.
	 */
	private boolean doStartVoiceInput() {
		ckVoicePlay.setChecked(false);
		if (recorder == null) {
			waitFile = new File(ThemeAlbum.creeateVoicePath());
			try {
				waitFile.createNewFile();
			} catch (IOException e) {
				Toast toast = Toast.makeText(this, "SD卡不可用",
						Toast.LENGTH_SHORT);
				toast.show();
				e.printStackTrace();
				return false;
			}

			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(waitFile.getAbsolutePath());
			try {
				recorder.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				recordFail();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				recordFail();
				return false;
			}
			// The start time is taken after prepare, so the measured length covers only recording.
			audioRecordStartTime = System.currentTimeMillis();
			recorder.start();
		}
		return true;
	}

	/**
	 * Drops the unprepared recorder and its empty file so the next press starts fresh.
	 */
	private void recordFail() {
		waitFile.delete();
		recorder.release();
		waitFile = null;
		recorder = null;
		Toast toast = Toast.makeText(this, "音频设备初始化失败", Toast.LENGTH_SHORT);
		toast.show();
	}

	private void notifyCancelInputVoice() {
		viewVoiceInput.notifyCancelInputVoice();
		bnVoiceInput.setText(kTextReleaseCancel);
	}

	private void clearNotifyCancelInputViuce() {
		bnVoiceInput.setText(kTextReleaseSubmit);
		viewVoiceInput.clearNotifyCancelInputVoice();
	}

	private void cancelVoiceInput() {
		setBnVoiceInputTextWait();
		clearRecord(true);
		viewVoiceInput.cancelVoiceInput();
	}

	private void setBnVoiceInputTextWait() {
		if (finishedFile != null) {
			bnVoiceInput.setText(kTextWaitPressedHasVoice);
		} else {
			bnVoiceInput.setText(kTextWaitPressed);
		}
	}

	/**
	 * Example: a release 2,400 ms after start gives 2 and the clip is kept; a release at 800 ms
	 * gives 0, so the file is deleted and a too-short toast is shown.
	 */
	private void finishVoiceInput() {
		viewVoiceInput.cancelVoiceInput();
		voiceDuration = (int) (System.currentTimeMillis() - audioRecordStartTime) / 1000;
		if (voiceDuration < 1) {
			clearRecord(true);
			Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
			setBnVoiceInputTextWait();
		} else {
			// waitFile is handed over before clearRecord(false) so it is kept and not deleted.
			finishedFile = waitFile;
			clearRecord(false);
			vgVoice.setVisibility(View.VISIBLE);
			textVoiceDuration.setText(String.format("%d\"", voiceDuration));
			bnSubmit.setVisibility(View.VISIBLE);
			vgVoice.setVisibility(View.VISIBLE);
			setBnVoiceInputTextWait();
		}
	}

	/**
	 * Requires a live recorder. stop can throw after a very short take; catching it lets release
	 * and the null reset still run.
	 */
	private void clearRecord(boolean delete) {
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		if (delete) {
			waitFile.delete();
		}
	}

	@Override
	public void onEditItemSelected(int itemTag) {
		switch (itemTag) {
		case kTagGiveUp:
			finishedFile.delete();
			setResult(RESULT_CANCELED);
			finish();
			break;
		case kTagSave:
			submit();
			break;
		}
	}

	@Override
	public void onFileDownloadFinish(IFile.FileType fileType, boolean succ) {
		if (succ) {
			String path = media.path();
			mediaBmp = BitmapFactory.decodeFile(path);
			imgMedia.setImageBitmap(mediaBmp);
		}
	}
}
