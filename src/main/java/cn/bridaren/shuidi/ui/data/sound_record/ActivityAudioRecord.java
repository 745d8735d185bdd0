/*
 * Shows the audio recording screen, where a RecordButton does the recording and reports back in
 * two ways. It calls this activity through its listener interface for delete, finish,
 * record-finished and record-clicked events. It also posts messages to MyHandler, which update the
 * timer text, the wave animation and the countdown toast, or end the recording. When a recording
 * file exists, leaving by the delete button or by Back first asks the user whether to discard it.
 * Finishing hands the file path and length to the edit screen.
 */
package cn.bridaren.shuidi.ui.data.sound_record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;

public class ActivityAudioRecord extends ActivityClearDrawables implements RecordButton.RecordButtonOnClickListener{
	/**
	 * Starts the screen with no extras, because all recording state is created by RecordButton
	 * itself.
	 */
	static public void open(Activity c) {
		Intent i = new Intent(c, ActivityAudioRecord.class);
		c.startActivity(i);
	}
	//views
	private NavigationBar navigationBar;
	private TextView duration;
	private TextView toast;
	private RecordWaveView recordWaveView;
	private RecordButton recordButton;
	/**
	 * Holds the discard prompt while it is open, and is set back to null as soon as the user
	 * answers it.
	 */
	private SDAlertDlg confimDlg;
	//data
	private MyHandler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_record);
		// The handler has to exist before initViews runs, because initViews passes it to
		// recordButton, which uses it to post progress messages.
		handler = new MyHandler();
		getViews();
		setListeners();
		initViews();
	}
	private void getViews() {
		navigationBar = (NavigationBar) findViewById(R.id.navBar);
		duration = (TextView) findViewById(R.id.duration);
		toast = (TextView) findViewById(R.id.toast);
		recordWaveView = (RecordWaveView) findViewById(R.id.recordWaveView);
		recordButton = (RecordButton) findViewById(R.id.recordButton);
	}
	private void setListeners() {
		recordButton.setRecordButtonOnClickListener(this);
	}
	private void initViews() {
		recordButton.setHandler(handler);
		duration.setText("00:00");
	}
	@Override
	public void onDeleteBnClicked() {
		// A non-null record path means a recording file exists, so the user is asked before it is
		// thrown away; with no file the screen simply closes.
		if(null != recordButton.getRecordSoundPath()){
			confimDlg = SDAlertDlg.showDlg("提示", "放弃本次录音？", this, new SDAlertDlg.SDAlertDlgClickListener() {
				@Override
				public void onAlertDlgClicked(boolean isConfirm) {
					confimDlg = null;
					if (isConfirm) {
						// On confirm, the duration and file are dropped and the wave view is reset
						// to its idle red, hidden and empty state before the activity finishes.
						recordButton.resetDuration();
						recordButton.deleteSoundFile();
						duration.setText("00:00");
						recordWaveView.setCenterViewRedBackGround();
						recordWaveView.centerWaveVisible(false);
						recordWaveView.setSoundFilePath(null);
						recordWaveView.clearPlayDatas();
						finish();
					}
				}
			});
		}else{
			finish();
		}
	}

	@Override
	public void onFinishBnClicked() {
		ActivitySoundRecordEdit.open(this,recordButton.getRecordSoundPath(),recordButton.getVoiceSeconds());
	}

	@Override
	public void onRecordFinished(String recordPath) {
		// A null path means the recording produced no file, so only the timer and wave are reset;
		// otherwise the countdown toast is hidden and the wave view is set up to play the new
		// file.
		if(null != recordPath){
			toast.setVisibility(View.GONE);
			recordWaveView.centerWaveVisible(true);
			recordWaveView.setCenterViewPlayBackGround();
			recordWaveView.setSoundFilePath(recordButton.getRecordSoundPath());
		}else{
			duration.setText("00:00");
			recordWaveView.centerWaveVisible(false);
		}
	}

	@Override
	public void onRecordButtonClicked() {
		// 清除时间
		duration.setText("00:00");
		// Any playback of an earlier take is stopped before a new recording starts, using the stop
		// call that does not notify the player's listener.
		if (recordWaveView.mediaPlayer().isPlaying()){
			recordWaveView.mediaPlayer().stopPlayingWithoutListener();
		}
		recordWaveView.setCenterViewRedBackGround();
		recordWaveView.centerWaveVisible(true);
		recordWaveView.clearPlayDatas();
	}


	@Override
	public void onBackPressed() {
		// Same discard prompt as the delete button, but with no file it falls back to the normal
		// Back behaviour.
		if(null != recordButton.getRecordSoundPath()){
			confimDlg = SDAlertDlg.showDlg("提示", "放弃本次录音？", this, new SDAlertDlg.SDAlertDlgClickListener() {
				@Override
				public void onAlertDlgClicked(boolean isConfirm) {
					confimDlg = null;
					if (isConfirm) {
						recordButton.resetDuration();
						recordButton.deleteSoundFile();
						duration.setText("00:00");
						recordWaveView.setCenterViewRedBackGround();
						recordWaveView.centerWaveVisible(false);
						recordWaveView.setSoundFilePath(null);
						recordWaveView.clearPlayDatas();
						finish();
					}
				}
			});
		}else{
			super.onBackPressed();
		}
	}
	class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message must carry an Intent whose extras are keyed by RecordButton's
			// constants; `what` 1 is progress, 2 is the final countdown and 3 is time up.
			Intent intent = (Intent) msg.obj;
			switch (msg.what) {
				case 1:
					// Strength falls back to 50 when the extra is missing.
					int strength = intent.getIntExtra(RecordButton.soundStrength, 50);
					String durationStr = intent.getStringExtra(RecordButton.durationString);
					recordWaveView.tryStartAnimation(strength);
					duration.setText(durationStr);
					break;

				case 2:
					// For example, time 5 makes the toast visible if hidden and shows "最后5秒"; a
					// missing extra shows 0.
					int time = intent.getIntExtra(RecordButton.countDownTime,0);
					if(toast.getVisibility()!=View.VISIBLE){
						toast.setVisibility(View.VISIBLE);
					}
					toast.setText("最后" + time + "秒");
					break;

				case 3:
					// Time is up, so the button is told to finish the recording.
					recordButton.finishRecord();
					break;

				default:
					break;
			}
		}



	}
}
