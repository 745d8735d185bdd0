/*
 * Records microphone audio as AMR-NB to a fixed path with MediaRecorder and reports its level
 * while recording. startRecord prepares and starts the recorder, then calls updateMicStatus, which
 * reports a decibel value and the elapsed time and reposts itself every SPACE ms. The loop ends
 * when release removes the callback and drops the recorder. stopRecord returns the recorded length
 * and passes the file path to the listener, or deletes the file and returns 0 if stopping fails.
 */
package cn.bridaren.shuidi.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 录音到指定文件 (AMR)，录音时每 100 毫秒报告音量 (分贝) 与时长
 */
public class AudioRecoderUtils {

    public interface OnAudioStatusUpdateListener {
        void onUpdate(double db, long time);

        void onStop(String filePath);
    }

    /**
     * Polling interval of the level loop, in milliseconds.
     */
    private static final int SPACE = 100;

    private final String filePath;
    private MediaRecorder mediaRecorder;
    private long startTime;
    private OnAudioStatusUpdateListener listener;
    /**
     * Bound to the main looper, so listener updates arrive on the UI thread whatever thread starts
     * recording.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updateStatus = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };

    public AudioRecoderUtils(String filePath) {
        this.filePath = filePath;
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            startTime = System.currentTimeMillis();
            updateMicStatus();
        } catch (Exception e) {
            AppLogUtils.e("AudioRecoderUtils", "startRecord: " + e);
            // A failure at any setup step releases the partial recorder and leaves mediaRecorder
            // null, so a later stopRecord returns 0.
            release();
        }
    }

    public long stopRecord() {
        if (mediaRecorder == null) {
            return 0L;
        }
        // The duration is taken before stop, from the time recorded just after start succeeded.
        long time = System.currentTimeMillis() - startTime;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            new File(filePath).delete();
            release();
            return 0L;
        }
        release();
        if (listener != null) {
            listener.onStop(filePath);
        }
        return time;
    }

    private void release() {
        // Removing the callback first ends the polling loop even when the recorder is already
        // gone.
        handler.removeCallbacks(updateStatus);
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void updateMicStatus() {
        if (mediaRecorder != null) {
            double ratio = mediaRecorder.getMaxAmplitude();
            // getMaxAmplitude gives the peak since the previous call, and 20·log10 turns it into
            // decibels: 1000 gives 60 and 32767 gives about 90.3. Values of 1 or less give 0,
            // which avoids the log of 0.
            double db = ratio > 1 ? 20 * Math.log10(ratio) : 0;
            if (listener != null) {
                listener.onUpdate(db, System.currentTimeMillis() - startTime);
            }
            // Reposts itself. The chain stops once release nulls mediaRecorder and removes the
            // pending callback.
            handler.postDelayed(updateStatus, SPACE);
        }
    }
}
