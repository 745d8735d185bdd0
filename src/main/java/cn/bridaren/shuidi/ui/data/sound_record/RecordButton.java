/*
 * A compound view that records microphone audio into an AMR file while the user holds its text
 * view, and reports progress to a host Handler. Touch down clears the previous file, builds a new
 * path from the start time and starts a MediaRecorder plus a polling thread. Release or cancel
 * stops both, then either discards a take shorter than one second or hands its path to the
 * listener. Each tick the thread adds UPDATE_SPAN to duration, reads the peak amplitude under the
 * view's monitor, and posts what=1 (time text and strength), what=2 (countdown) and what=3 (stop)
 * messages. StartRecord uses the handler without a null check, so setHandler must be called before
 * the first touch.
 */
package cn.bridaren.shuidi.ui.data.sound_record;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.PathManager;

import java.io.File;
import java.io.IOException;

public class RecordButton extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    public static interface RecordButtonOnClickListener {
        public void onRecordFinished(String newSoundFilePath);

        public void onDeleteBnClicked();

        public void onFinishBnClicked();

        public void onRecordButtonClicked();
    }

    /**
     * Takes shorter than this many milliseconds, measured by wall clock from startTime, are
     * deleted in finishRecord.
     */
    private static final int MIN_INTERVAL_TIME = 1000;
    /**
     * Tick length in milliseconds of the polling thread; RecordWaveView also uses it to pace
     * replay of the stored strengths.
     */
    public static int UPDATE_SPAN = 80;
    /**
     * Extra keys under which the message Intents carry the mm:ss text, the strength and the
     * countdown seconds.
     */
    public static String durationString = "duration_str";
    public static String soundStrength = "sound_strength";
    public static String countDownTime = "count_down_time";
    /**
     * Amplitude that maps to strength 150: strength = 50 + 100 * amplitude / 30000, so an
     * amplitude of 15000 gives 100.
     */
    private static final int kAudioMaxAmplitude = 30000;
    /**
     * Once the tick-counted duration exceeds this, the thread posts a stop message and ends.
     */
    private static final long maxDuration = 300000; // 5mins

    private RecordButtonOnClickListener listener;

    private String mFileName = null;
    private ImageView cancel;
    private ImageView finish;
    private TextView descTextView;
    private MediaRecorder recorder;
    private ObtainDecibelThread thread;
    /**
     * Built by adding UPDATE_SPAN on each tick rather than from the clock; reset on each touch
     * down.
     */
    private long duration;
    private String durationStr;
    private Handler handler;
    private long startTime;

    public RecordButton(Context context) {
        super(context);
        commonInit(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    public void setRecordButtonOnClickListener(RecordButtonOnClickListener l) {
        listener = l;
    }

    /**
     * Zero-pads minutes and seconds to two digits each: a duration of 65000 ms gives minutes 1,
     * seconds 5, so "01:05".
     */
    private void calculateDurationStr() {
        int minutes = (int) (duration / 1000 / 60);
        int seconds = (int) (duration / 1000 % 60);
        StringBuilder sb = new StringBuilder();
        if (minutes >= 10) {
            sb.append(String.valueOf(minutes));
        } else {
            sb.append("0");
            sb.append(String.valueOf(minutes));
        }
        sb.append(":");
        if (seconds >= 10) {
            sb.append(String.valueOf(seconds));
        } else {
            sb.append("0");
            sb.append(String.valueOf(seconds));
        }
        durationStr = sb.toString();
    }

    // 得到语音文件的时长
    public int getVoiceSeconds() {
        // Integer division truncates, so 1999 ms gives 1.
        int timeLength = ((int) duration) / 1000;
        return timeLength;
    }

    // 重置时长
    public void resetDuration() {
        duration = 0;
    }

    /**
     * Polls the recorder every UPDATE_SPAN ms until exit() is called, the recorder is gone, or the
     * time limit is passed.
     */
    private class ObtainDecibelThread extends Thread {
        /**
         * Volatile so that exit() called on the UI thread is seen by the loop.
         */
        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(UPDATE_SPAN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Added even when the sleep is interrupted, so each pass counts as one full tick.
                duration += UPDATE_SPAN;
                calculateDurationStr();
                int amplitude;
                // Same monitor that stopRecording holds while stopping and releasing, so
                // getMaxAmplitude is never called on a recorder that is being released.
                synchronized (RecordButton.this) {
                    if (recorder == null || !running) {
                        break;
                    }
                    amplitude = recorder.getMaxAmplitude();
                }
                // A zero reading sends no strength update, so the last posted strength stays in
                // place.
                if (handler != null && amplitude != 0) {
                    // Integer arithmetic: an amplitude of 6000 gives 50 + 600000 / 30000 = 70.
                    int streangth = 50 + 100 * amplitude / kAudioMaxAmplitude;
                    sendMessage(streangth);
                }
                sendCountDownMessage();
                // For example the tick that brings duration to 300080 is past 300000, so the stop
                // message is sent and the loop ends.
                if (duration > maxDuration) {
                    sendStopMessage();
                    break;
                }
            }
            // On every exit path the strength falls back to 50, the value used for silence.
            sendMessage(50);
        }
    }

    /**
     * Returns true for every event so that the later up and cancel events are delivered to this
     * listener. Down starts a fresh take after deleting the previous file; up or cancel finishes
     * it.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                listener.onRecordButtonClicked();
                resetDuration();
                deleteSoundFile();
                StartRecord();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishRecord();
                break;
        }
        return true;
    }

    /**
     * Drops any progress, countdown or stop messages from an earlier take that are still queued,
     * so they cannot arrive after this take starts.
     */
    private void StartRecord() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        descTextView.setBackgroundResource(R.color.dynamic_comments_bg);
        startTime = System.currentTimeMillis();
        // Named after the start time in milliseconds, so each take gets its own file in the record
        // directory.
        mFileName = PathManager.instance().soundRecordDir() + String.valueOf(startTime) + ".amr";
        startRecording();
    }

    /**
     * Public so the host can also end a take, for example on the stop message. thread is null when
     * prepare failed or the take was already finished, so in those cases the call does nothing.
     */
    public void finishRecord() {
        if (thread != null) {
            stopRecording();
            // 语音时长小于1s时无效
            if (System.currentTimeMillis() - startTime < MIN_INTERVAL_TIME) {
                // A short take is deleted from disk, the idle label returns, the finish button is
                // hidden and the listener gets null.
                Toast.makeText(getContext(), "时间太短！", Toast.LENGTH_SHORT).show();
                File file = new File(mFileName);
                file.delete();
                descTextView.setText("按住录音");
                descTextView.setBackgroundResource(android.R.color.transparent);
                finish.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onRecordFinished(null);
                }
            } else {
                // A valid take hands its path to the listener and shows the finish button so the
                // user can confirm it.
                listener.onRecordFinished(mFileName);
                finish.setVisibility(View.VISIBLE);
                descTextView.setText("重新录音");
                descTextView.setBackgroundResource(android.R.color.transparent);
            }

        }
    }

    /**
     * MediaRecorder needs this order: source, then output format, then encoder and output file,
     * then prepare and start.
     */
    private void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(mFileName);
        try {
            // If prepare fails, the exception is logged and the recorder is released without starting.
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return;
        }

        recorder.start();

        // The thread is created only after start succeeds; its non-null value is what finishRecord
        // checks.
        thread = new ObtainDecibelThread();
        thread.start();
    }

    /**
     * Signals the thread first so it leaves the loop at its next check, then stops and releases
     * the recorder under the lock the thread also takes.
     */
    private void stopRecording() {
        if (thread != null) {
            thread.exit();
            thread = null;
        }
        synchronized (this) {
            if (recorder != null) {
                try {
                    // stop throws a RuntimeException when no valid audio was captured, such as
                    // right after start; the recorder is still released.
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * Null before the first take and after deleteSoundFile.
     */
    public String getRecordSoundPath() {
        return mFileName;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Only the text view gets the touch listener, so it alone is the press-to-record area; the two
     * image buttons forward clicks to the listener.
     */
    private void commonInit(Context context) {
        LayoutInflater.from(context).inflate(R.layout.record_button, this, true);
        cancel = (ImageView) findViewById(R.id.cancelBn);
        finish = (ImageView) findViewById(R.id.finishBn);
        descTextView = (TextView) findViewById(R.id.descTextView);
        descTextView.setText("按住录音");
        cancel.setOnClickListener(this);
        descTextView.setOnTouchListener(this);
        finish.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finishBn:
                if (listener != null) {
                    listener.onFinishBnClicked();
                }
                break;
            case R.id.cancelBn:
                if (listener != null) {
                    listener.onDeleteBnClicked();
                }
                break;
        }
    }

    /**
     * Clears mFileName so a repeat call does nothing.
     */
    public void deleteSoundFile() {
        if (mFileName != null) {
            File file = new File(mFileName);
            file.delete();
            mFileName = null;
        }
    }

    // // 录音时间的总时间和音量
    private void sendMessage(int strength) {
        // what=1; the Intent only carries the duration text and the strength as extras.
        Message msg = Message.obtain();
        Intent intent = new Intent();
        intent.putExtra(durationString, durationStr);
        intent.putExtra(soundStrength, strength);
        msg.obj = intent;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    // // 设置录音时间到时的倒计时
    private void sendCountDownMessage() {
        // The countdown starts at 290000 ms: at duration 295040, (295040 - 290000) / 1000 = 5, so
        // 10 - 5 = 5 seconds are left.
        if (duration - maxDuration + 10000 >= 0) {
            int countDownSeconds = (int) (10 - (duration - maxDuration + 10000) / 1000);
            Message msg = Message.obtain();
            Intent intent = new Intent();
            intent.putExtra(countDownTime, countDownSeconds);
            msg.obj = intent;
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * what=3 carries no payload and is sent only once duration passes maxDuration.
     */
    private void sendStopMessage() {
        if (duration > maxDuration) {
            Message msg = Message.obtain();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }
}
