/*
 * Animates a center image whose scale follows strength values, spawns fading ripple rings when the
 * strength trend reverses, and replays a recorded take. Each strength passed to tryStartAnimation
 * scales centerWave from the previous scale to strength / avgStrength * 2 over 50 ms. When that
 * animation ends, judgeUpTrend compares the value with the previous one, and a reversal adds a
 * ring to bottomFrame that grows and fades over 1.5 s before it is removed. While nothing plays,
 * each strength is appended to playDatas. Tapping the center plays soundFilePath through
 * SoundRecordMediaPlayer while a MediaPlayThread reposts the stored strengths on the main thread
 * every UPDATE_SPAN ms, and the player's endPlay callback restores the play button.
 */
package cn.bridaren.shuidi.ui.data.sound_record;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;

import java.util.ArrayList;

public class RecordWaveView extends FrameLayout implements View.OnClickListener,
        SoundRecordMediaPlayer.SoundRecordMediaPlayerStartPlayListener {

    private FrameLayout bottomFrame;
    private ImageView centerWave;

    private int previousStrength;
    private int currentStrength;
    /**
     * A strength equal to this gives scale 2; the silence value 50 gives scale 1.
     */
    private float avgStrength = 100f;
    private int centerDurationTime = 50;
    /**
     * The start scale of the next center animation, so consecutive animations run on from each
     * other; it also sets the size of new rings.
     */
    private float previousCenterViewScale = 1;
    private boolean upTrend = true;
    /**
     * Rings are laid out this many times the scaled center size and start at its inverse, so they
     * appear at the center's current size and grow to four times it.
     */
    private float newWaveScaleNumber = 4;
    /**
     * Bound to the looper of the constructing thread, the UI thread for views, so posted runnables
     * can touch views.
     */
    private Handler handler = new Handler();

    private SoundRecordMediaPlayer mPlayer = null;

    private String soundFilePath = null;

    /**
     * Strengths collected while recording, replayed one per tick by MediaPlayThread.
     */
    private ArrayList<Integer> playDatas = new ArrayList<Integer>();

    private MediaPlayThread thread;

    public RecordWaveView(Context context) {
        super(context);

        commonInit(context);
    }

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        commonInit(context);
    }

    public RecordWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        commonInit(context);
    }

    /**
     * The player is created and this view registered as its listener before inflation, so endPlay
     * can swap the background once playback finishes.
     */
    private void commonInit(Context context) {
        mPlayer = new SoundRecordMediaPlayer();
        mPlayer.setListener(this);

        LayoutInflater.from(context).inflate(R.layout.record_wave_view, this, true);

        centerWave = (ImageView) findViewById(R.id.centerWave);
        centerWave.setOnClickListener(this);

        bottomFrame = (FrameLayout) findViewById(R.id.bottomFrame);
    }

    public SoundRecordMediaPlayer mediaPlayer() {
        return mPlayer;
    }

    public void tryStartAnimation(int currentStrength) {
        playCenterAnimation(currentStrength);
    }

    /**
     * clearAnimation drops the filled-after scale so the play button shows at its own dimension.
     */
    public void setCenterViewPlayBackGround() {
        centerWave.clearAnimation();

        int wh = getResources().getDimensionPixelSize(R.dimen.record_wave_center_play_width_height);
        LayoutParams centerwavelay = (LayoutParams) centerWave.getLayoutParams();
        centerwavelay.width = wh;
        centerwavelay.height = wh;
        centerwavelay.gravity = Gravity.CENTER;

        centerWave.setLayoutParams(centerwavelay);
        centerWave.setBackgroundResource(R.drawable.button_play);
    }

    public void setCenterViewRedBackGround() {
        centerWave.clearAnimation();

        int wh = getResources().getDimensionPixelSize(R.dimen.record_wave_center_width_height);
        LayoutParams centerwavelay = (LayoutParams) centerWave.getLayoutParams();
        centerwavelay.height = wh;
        centerwavelay.width = wh;
        centerwavelay.gravity = Gravity.CENTER;

        centerWave.setLayoutParams(centerwavelay);
        centerWave.setBackgroundResource(R.drawable.record_wave_view_center);
    }

    public void centerWaveVisible(boolean visible) {
        if (visible) {
            centerWave.setVisibility(VISIBLE);
        } else {
            centerWave.setVisibility(INVISIBLE);
        }
    }

    public void clearPlayDatas() {
        playDatas.clear();
    }

    /**
     * Values are stored only while nothing plays, so a replay does not append its own values to
     * the list it is reading.
     */
    private void playCenterAnimation(int currentStrength) {
        if (mPlayer == null || (!mPlayer.isPlaying())) {
            playDatas.add(currentStrength);
        }

        this.currentStrength = currentStrength;
        AnimationSet animationSet = new AnimationSet(true);

        // Strength 100 gives 100 / 100 * 2 = 2.0; strength 50 gives 1.0.
        float currentScale = (float) currentStrength / avgStrength * 2;
        Animation scale = new ScaleAnimation(previousCenterViewScale, currentScale, previousCenterViewScale,
                currentScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        previousCenterViewScale = currentScale;

        animationSet.addAnimation(scale);
        animationSet.setAnimationListener(new CenterViewAnimationListener());
        animationSet.setDuration(centerDurationTime);
        animationSet.setInterpolator(new AccelerateInterpolator());
        // Fill before and after keep the view at its scaled size between animations instead of
        // snapping back.
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);

        centerWave.startAnimation(animationSet);
    }

    /**
     * Returns true only when the direction flips: with upTrend and values 60, 80, 70, the 70
     * switches to down and returns true. Equal values keep the current direction.
     */
    private boolean judgeUpTrend(int currentStrength) {
        boolean needCreateNewView = false;
        if (upTrend) {
            if (currentStrength >= previousStrength) {
                previousStrength = currentStrength;
            } else {
                previousStrength = currentStrength;
                upTrend = false;
                needCreateNewView = true;
            }
        } else {
            if (currentStrength <= previousStrength) {
                previousStrength = currentStrength;
            } else {
                previousStrength = currentStrength;
                upTrend = true;
                needCreateNewView = true;
            }
        }
        return needCreateNewView;
    }

    /**
     * Layout size = center dimension * previous scale * 4; with 40 px and scale 1.5 that is 240
     * px, and the scale from 0.25 makes it first appear at 60 px.
     */
    private void createNewWave() {
        int wh = (int) (getResources().getDimensionPixelSize(R.dimen.record_wave_center_width_height)
                * previousCenterViewScale * newWaveScaleNumber);
        LayoutParams layoutParams = new LayoutParams(wh, wh);
        layoutParams.gravity = Gravity.CENTER;
        ImageView animationView = new ImageView(getContext());
        animationView.setBackgroundResource(R.drawable.record_wave_view_center);
        bottomFrame.addView(animationView, layoutParams);

        AnimationSet animationSet = new AnimationSet(true);

        Animation scale = new ScaleAnimation(1 / newWaveScaleNumber, 1, 1 / newWaveScaleNumber, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        float alphaFrom = 1.0f;
        float alphaTo = 0.0f;
        AlphaAnimation animation = new AlphaAnimation(alphaFrom, alphaTo);
        animationSet.addAnimation(animation);

        animationSet.addAnimation(scale);
        animationSet.setAnimationListener(new DynamicViewAnimationListener(animationView));
        animationSet.setDuration(1500);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationView.startAnimation(animationSet);
    }

    /**
     * Runs the trend check when each center animation ends, using the field currentStrength, which
     * holds the latest value passed in.
     */
    class CenterViewAnimationListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation arg0) {
            boolean needCreate = judgeUpTrend(currentStrength);
            if (needCreate) {
                createNewWave();
            }
        }

        public void onAnimationRepeat(Animation arg0) {
        }

        public void onAnimationStart(Animation arg0) {
        }
    }

    class DynamicViewAnimationListener implements Animation.AnimationListener {
        View animationView;

        public DynamicViewAnimationListener(View view) {
            animationView = view;
        }

        public void onAnimationEnd(Animation arg0) {
            // Deferring the removal by a post moves it out of the animation callback, which runs
            // while the frame is drawn.
            handler.postDelayed(new Runnable() {
                public void run() {
                    bottomFrame.removeView(animationView);
                }
            }, 10);
        }

        public void onAnimationRepeat(Animation arg0) {
        }

        public void onAnimationStart(Animation arg0) {
        }
    }

    /**
     * Taps are ignored while a take plays.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.centerWave:
                if (!mPlayer.isPlaying()) {
                    startPlaying();
                }
                break;
        }
    }

    public void setSoundFilePath(String path) {
        soundFilePath = path;
    }

    /**
     * Shows the red background before playing; a null path only shows a toast and starts no replay
     * thread.
     */
    private void startPlaying() {
        setCenterViewRedBackGround();
        if (soundFilePath == null) {
            Toast.makeText(ShuiDi.instance().getBaseContext(), "音频已经删除", Toast.LENGTH_LONG).show();
        } else {
            mPlayer.startPlaying(soundFilePath, 0);
            thread = new MediaPlayThread();
            thread.start();
        }
    }

    /**
     * Nothing is done when playback starts.
     */
    public void startPlay() {

    }

    public void endPlay() {
        setCenterViewPlayBackGround();
    }

    /**
     * Reads playDatas.size() on each pass from the worker thread and posts each value to the UI
     * thread. If the list shrinks first, for example through clearPlayDatas, the empty catch skips
     * that index.
     */
    class MediaPlayThread extends Thread {
        @Override
        public void run() {
            for (int index = 0; index < playDatas.size(); index++) {
                try {
                    Thread.sleep(RecordButton.UPDATE_SPAN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Copied into a final local so the runnable can capture it.
                final int position = index;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            playCenterAnimation(playDatas.get(position));
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }
}
