/*
 * Plays one sound record from a play button and animates a wave strip while it plays.
 * setSoundRecord must be called before the button is used. A click with no player builds a
 * SoundRecordMediaPlayer and starts it; a click while a player exists stops it completely. The
 * player calls startPlay and endPlay back into this view, which swap the button icon and start or
 * stop a Timer. Each Timer tick posts a message to a Handler, which shifts the WaveViewGroup by
 * one random wave image. The record keeps the playback position: it is saved on pause and reset to
 * zero when playback ends.
 */
package cn.bridaren.shuidi.ui.data.sound_record;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.sound_record.ISoundRecord;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SoundRecordView extends LinearLayout implements View.OnClickListener, SoundRecordMediaPlayer.SoundRecordMediaPlayerStartPlayListener {
    private WaveViewGroup waveViewGroup;
    private ISoundRecord soundRecord;
    /**
     * Created in init with no Looper, so it is bound to the thread that builds the view; Timer
     * ticks go through it so WaveViewGroup.move runs on that thread and not on the Timer thread.
     */
    private Handler handler;
    private Timer timer;
    private ImageView bnPlay;
    private SoundRecordMediaPlayer mediaPlayer;
    private SoundRecordViewListener listener;

    public SoundRecordView(Context context) {
        super(context);
        init(context);
    }

    public void setListener(SoundRecordViewListener l) {
        this.listener = l;
    }

    public SoundRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SoundRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sound_record_view, this, true);
        waveViewGroup = (WaveViewGroup) findViewById(R.id.waveViewGroup);
        bnPlay = (ImageView) findViewById(R.id.bnPlay);
        bnPlay.setOnClickListener(this);
        handler = new MyHandler();
    }

    //reset data
    public void setSoundRecord(ISoundRecord data) {
        // Stops any old player and ticker before the new record is attached, so audio from a
        // previous record cannot keep playing under the new one.
        resetData();
        this.soundRecord = data;
    }

    private void resetData() {
        if (mediaPlayer != null) {
            mediaPlayer.stopPlaying();
            mediaPlayer = null;
        }
        if (soundRecord != null) {
            soundRecord = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        bnPlay.setBackgroundResource(R.drawable.bn_voice_play_icon);
    }

    /**
     * Expects soundRecord to be non-null; onClick checks this before calling. The player is built
     * only once per playback and reused. Both branches resume from the record's saved position,
     * which is zero after a finished playback.
     */
    public void initAndPlay() {
        if (mediaPlayer == null) {
            //this record no upload  to server(sound id  is 0)
            if (soundRecord.soundId() == 0) {
                mediaPlayer = new SoundRecordMediaPlayer();
            } else {
                mediaPlayer = new SoundRecordMediaPlayer(soundRecord.soundId(), soundRecord.soundPath(), soundRecord.soundPath());
            }
            mediaPlayer.setListener(this);
        }
        if (soundRecord.soundId() == 0) {
            mediaPlayer.startPlaying(soundRecord.soundPath(), soundRecord.getCurrentPosition());
        } else {
            mediaPlayer.tryStartPlaying(soundRecord.getCurrentPosition());
        }
    }

    public void pauseVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // Storing the position in the record lets a later initAndPlay start from this point.
            soundRecord.setCurrentPosition(mediaPlayer.getCurrentPosition());
            bnPlay.setBackgroundResource(R.drawable.bn_voice_play_icon);
        }
    }

    public void continuePlay() {
        if (mediaPlayer != null) {
            mediaPlayer.continuePlay();
            bnPlay.setBackgroundResource(R.drawable.bn_voice_pause_icon);

        }
    }

    //totally stop the play
    public void stopVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.stopPlaying();
            mediaPlayer = null;
        }
        bnPlay.setBackgroundResource(R.drawable.bn_voice_play_icon);
    }

    @Override
    public void onClick(View v) {
        if (soundRecord == null) {
            Toast.makeText(getContext(), "没有找到该录音", Toast.LENGTH_SHORT).show();
            return;
        }
        if (v.getId() == R.id.bnPlay) {//点击播放按钮
            // The button toggles between a new playback and a full stop, never a pause. The
            // listener is told after either case, but not when there is no record.
            if (mediaPlayer == null) {
                initAndPlay();
            } else {
                stopVoice();
            }
            if (listener != null) {
                listener.onPlayButtonClicked();
            }
        }
    }

    private void showWave() {
        // Cancels any previous ticker so only one Timer drives the wave at a time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        waveViewGroup.resetData();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, first at once and then every 50 ms, so it only
                // posts message 0 and leaves the view work to the handler.
                handler.sendEmptyMessage(0);
            }
        }, 0, 50);
    }

    private void hideWave() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        waveViewGroup.resetData();
    }

    @Override
    public void startPlay() {
        bnPlay.setBackgroundResource(R.drawable.bn_voice_pause_icon);

        showWave();
    }

    @Override
    public void endPlay() {
        // Clearing the player makes the next click build a new one, and the zeroed position makes
        // that playback start from the beginning.
        mediaPlayer = null;
        soundRecord.setCurrentPosition(0);

        bnPlay.setBackgroundResource(R.drawable.bn_voice_play_icon);

        hideWave();
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // nextInt(9) gives 0 to 8, one value for each case in WaveViewGroup.move.
                int res = new Random().nextInt(9); //show wave image
                waveViewGroup.move(res);
            }
        }
    }

    /**
     * Called after each play button click that found a record.
     */
    public static interface SoundRecordViewListener {
        public void onPlayButtonClicked();

    }
}
