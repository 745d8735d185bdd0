/*
 * Records a short voice note over a preview of a cover photo and returns the recording's file path
 * and length in seconds to the caller. launch hands the photo over through a static field that
 * onCreate takes and clears. Holding the record button starts a MediaRecorder writing to a new
 * file. Sliding the finger above the button switches to cancel, and lifting the finger either
 * discards the file or keeps it as the result. A CheckBox plays back the kept file through one
 * shared MediaPlayer. Closing or going back with a kept take first asks, through an edit sheet,
 * whether to save or discard it.
 */
package cn.bridaren.shuidi.ui.themeAlbum;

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

import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.core.download.CoverPhoto;
import cn.bridaren.shuidi.core.download.DownloadListener;
import cn.bridaren.shuidi.core.download.DownloadTask;
import cn.bridaren.shuidi.core.theme.ThemeAlbum2;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.widget.ViewVoiceInputAmp;

import java.io.File;
import java.io.IOException;

public class ActivityThemeAlbumVoiceInput extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SDEditSheet.OnEditItemSelectedListener, DownloadListener {
    private View closeButton, saveButton;

    private TextView durationText;
    private View resultPanel;
    CheckBox playCheckBox;

    private Button recordButton;
    private ViewVoiceInputAmp amplitudeView;

    private ImageView previewImage;
    private Bitmap previewBitmap;

    private MediaPlayer player;
    private MediaRecorder recorder;
    private File tempFile;
    private File recordedFile;
    private int durationSeconds;
    private long recordStartTime;
    private SDEditSheet dialog;

    /**
     * Static hand-off slot; onCreate reads it and sets it to null, so a later launch can't pick up
     * a stale photo.
     */
    private static CoverPhoto pendingVoice;
    private CoverPhoto voiceRecord;

    public static void launch(Activity from, CoverPhoto voiceRecord, int reqCode) {
        Intent it = new Intent(from, ActivityThemeAlbumVoiceInput.class);
        pendingVoice = voiceRecord;
        from.startActivityForResult(it, reqCode);
    }
    /**
     * These read the extras written by returnRecordedVoice; a missing duration reads as 0.
     */
    public static String getVoicePath(Intent returnIntent) {
        return returnIntent.getStringExtra("voice path");
    }
    public static int getVoiceDuration(Intent returnIntent) {
        return returnIntent.getIntExtra("voice duration", 0);
    }

    private void findViews() {
        amplitudeView = (ViewVoiceInputAmp)findViewById(R.id.view_amp);
        recordButton = (Button) findViewById(R.id.btn_record);
        saveButton = findViewById(R.id.save_button);
        closeButton = findViewById(R.id.close_view);
        durationText = (TextView)findViewById(R.id.tv_duration);
        resultPanel = findViewById(R.id.result_panel);
        playCheckBox = (CheckBox)findViewById(R.id.cb_play);
    }

    /**
     * When the photo has no local file yet it is downloaded, and onRecordLoaded shows it once the
     * download is done.
     */
    private void loadPreview() {
        previewImage = (ImageView)findViewById(R.id.preview_image);
        String path = voiceRecord.getLocalPath();
        if (path == null) {
            voiceRecord.download();
        } else {
            previewBitmap = BitmapFactory.decodeFile(path);
            previewImage.setImageBitmap(previewBitmap);
        }
        recordButton.setText("按住 录音");
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        recordButton.setOnTouchListener(this);
        // onCreate registers this before loadPreview may start the download, so the completion
        // callback reaches this activity.
        voiceRecord.setDownloadListener(this);
        playCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    playRecording();
                } else {
                    stopPlayback();
                }
            }
        });
        // Unchecking the box on completion also fires the change listener above, which calls
        // stopPlayback to reset the player.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playCheckBox.setChecked(false);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    //播放录音
    ///////////////////////////////////////////////////////////////////////////
    final void playRecording() {
        // stop and reset return the shared player to its idle state, so a new data source can be
        // set even while an earlier playback is running.
        player.stop();
        player.reset();
        try {
            player.setDataSource(recordedFile.getAbsolutePath());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            player.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.start();
    }
    ///////////////////////////////////////////////////////////////////////////
    //停止播放
    ///////////////////////////////////////////////////////////////////////////
    final void stopPlayback() {
        player.stop();
        player.reset();
    }
    ////////////////////////////////////////////////////////////////////////////////
    //开始录音 直到手指离开屏幕
    ////////////////////////////////////////////////////////////////////////////////
    private void beginRecord() {
        // The button text, the amplitude view and the pressed state change only when the recorder
        // actually started.
        if (startRecorder()) {
            recordButton.setText("松开 确定");
            amplitudeView.attachRecorder(recorder);
            showConfirmState();
            recordButton.setPressed(true);
        }
    }

    private boolean startRecorder() {
        // Unchecking stops any playback before the microphone is used.
        playCheckBox.setChecked(false);
        // A recorder that is already running is kept, and true is returned without starting a new
        // file.
        if (recorder == null) {
            tempFile = new File(ThemeAlbum2.newVoiceFilePath());
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return false;
            }
            recorder = new MediaRecorder();
            // MediaRecorder needs the source, the output format, the encoder and the output file
            // set in this order before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(tempFile.getAbsolutePath());

            try {
                recorder.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                abortRecording();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                abortRecording();
                return false;
            }
            // The time is taken just before start; finishRecording measures the take's length from
            // it.
            recordStartTime = System.currentTimeMillis();
            recorder.start();
        }
        return true;
    }

    /**
     * Deletes the empty temp file and drops the recorder, so the next press starts over with a
     * fresh file.
     */
    private void abortRecording() {
        tempFile.delete();
        recorder.release();
        tempFile = null;
        recorder = null;
        Toast.makeText(this, "音频设备初始化失败", Toast.LENGTH_SHORT).show();
    }

    private void showCancelState() {
        amplitudeView.setCancelMode();
        recordButton.setText("松开 取消");
    }
    private void showConfirmState() {
        recordButton.setText("松开 确定");
        amplitudeView.setConfirmMode();
    }

    private void cancelRecording() {
        updateRecordButtonText();
        stopRecording(true);
        amplitudeView.stop();
    }
    ////////////////////////////////////////////////////////////////////////////////
    //取得用户确认的音频
    ////////////////////////////////////////////////////////////////////////////////
    private void finishRecording() {
        amplitudeView.stop();
        final long consumeTime = System.currentTimeMillis() - recordStartTime;
        // Whole seconds, rounded down: a 2,700 ms press gives 2.
        durationSeconds = (int)consumeTime / 1000;
        // Presses shorter than one second are discarded along with their file and leave any
        // earlier kept take in place.
        if (consumeTime < 1000) {
            stopRecording(true);
            Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
            updateRecordButtonText();
        } else {
            // The temp file becomes the result before stopRecording runs, and passing false makes
            // stopRecording keep the file.
            recordedFile = tempFile;
            stopRecording(false);
            resultPanel.setVisibility(View.VISIBLE);
            durationText.setText(String.format("%d\"", durationSeconds));
            saveButton.setVisibility(View.VISIBLE);
            updateRecordButtonText();
            resultPanel.setVisibility(View.VISIBLE);
        }
    }

    public void returnRecordedVoice() {
        Intent returnIt = new Intent();
        returnIt.putExtra("voice path", recordedFile.getAbsolutePath());
        returnIt.putExtra("voice duration", durationSeconds);
        setResult(RESULT_OK, returnIt);
        finish();
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid audio was captured; catching it
     * lets release and the cleanup below still run.
     */
    private void stopRecording(boolean destroyFile) {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        if (destroyFile) {
            tempFile.delete();
        }
    }

    /**
     * The label depends only on whether a take has been kept.
     */
    private void updateRecordButtonText() {
        if (recordedFile != null) {
            recordButton.setText("按住 重录");
        } else {
            recordButton.setText("按住 录音");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //implements DownLoadListener
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onRecordLoaded(DownloadTask task, boolean isSuccess) {
        // On failure the preview stays empty.
        if (isSuccess) {
            previewBitmap = BitmapFactory.decodeFile(voiceRecord.getLocalPath());
            previewImage.setImageBitmap(previewBitmap);
        }
    }
    ////////////////////////////////////////////////////////////////////////////////
    //implement SDEditSheet.OnEditItemSelectedListener
    ////////////////////////////////////////////////////////////////////////////////
    private final static int ActionConfirm = 29;
    private final static int ActionDiscard = 28;
    private final static int ActionCancel = 30;
    @Override
    public void onDialogAction(int actionToken) {
        switch (actionToken) {
            case ActionConfirm:
                returnRecordedVoice();
                break;
            case ActionDiscard:
                // Discarding deletes the kept file and returns RESULT_CANCELED without extras.
                recordedFile.delete();
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //implements onClickListener
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_view:
                // Without a kept take this finishes with no result set; with one, the sheet asks
                // first.
                if (recordedFile != null) {
                    dialog.show();
                } else {
                    finish();
                }
                break;
            case R.id.save_button:
                returnRecordedVoice();
                break;
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    ///implement onTouchListener
    /////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onTouch(View v, MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                beginRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                // Touch coordinates are relative to the button, so a negative y means the finger
                // is above its top edge.
                if (event.getY() < 0) {
                    showCancelState();
                } else {
                    showConfirmState();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                recordButton.setPressed(false);
                // recorder is null when startRecorder failed or when no recording is running.
                if (recorder == null) {
                    // the recorder failed to start, there is nothing to stop
                    updateRecordButtonText();
                    break;
                }
                if (event.getY() < 0) {
                    cancelRecording();
                } else {
                    finishRecording();
                }
                break;
        }
        // Consuming every event keeps MOVE and UP coming to the button for the whole gesture.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The sheet gets the back press first; the kept-take check applies only when the sheet
        // doesn't take it.
        if (! dialog.onBackPressed()) {
            if (recordedFile != null) {
                dialog.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_album_voice_input);
        voiceRecord = pendingVoice;
        pendingVoice = null;
        if (voiceRecord == null) {
            finish();
            return;
        }
        // Created before bindListeners, which sets the player's completion listener.
        player = new MediaPlayer();

        findViews();
        bindListeners();
        loadPreview();

        // onClick and onBackPressed use this sheet to confirm leaving when a take has been kept.
        dialog = new SDEditSheet(this, this, "你已经完成录音了");
        dialog.addEditItem("保存语音", ActionConfirm, SDEditSheet.EditType.kOtherAction);
        dialog.addEditItem("放弃语音", ActionDiscard, SDEditSheet.EditType.kDestructAction);
        dialog.addEditItem("取消", ActionCancel, SDEditSheet.EditType.kCancelAction);
    }
    @Override
    protected void onDestroy() {
        // Both the bitmap and the player are null when onCreate finished early for lack of a
        // photo, hence the checks.
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (player != null) {
            player.release();;
        }
        super.onDestroy();
    }

}
