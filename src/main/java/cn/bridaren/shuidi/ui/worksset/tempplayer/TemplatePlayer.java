/*
 * Plays an album as an animated slideshow on a SurfaceHolder, pairing each album frame with a
 * template scene inside a SceneMoment. A background PlayThread draws these moments about every 20
 * ms while a looping MediaPlayer plays the album's music. start() asks a DownloadManager for all
 * album, template and music resources, and its onFinished callback spawns the PlayThread. The
 * thread keeps a current and a next moment, preparing the next on a PrepareMomentThread, and
 * switches to a polling wait state whenever a frame's resources are missing. Pausing stores both
 * moments in iMoment and iNextMoment so the next PlayThread resumes them, and loading-view changes
 * go through mhandle to the thread that created the player.
 */
package cn.bridaren.shuidi.ui.worksset.tempplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.entity.AlbumTemplateBo;
import cn.bridaren.shuidi.entity.template.Frame;
import cn.bridaren.shuidi.entity.template.Scene;
import cn.bridaren.shuidi.file.DownloadManager;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TemplatePlayer implements InterfaceManager.DownloadAllFinishListener {

    /**
     * Target loop period: run() sleeps whatever remains of 20 ms after each iteration, giving
     * about 50 iterations per second.
     */
    private static final long kMsPerFrame = 20L;

    /**
     * Values carried in Message.arg1 to mhandle; any arg1 other than kSetLoadingViewVisible hides
     * the loading view.
     */
    public static final int kSetLoadingViewVisible = 1;
    public static final int kSetLoadingViewInVisible = 2;
    public static float kVideoWHRatio = 16f / 9f;

    /**
     * Each call site checks for null, so leaving this unset just skips the loading-view
     * notifications.
     */
    private OnNotifyLoadingViewVisibleListener _onNotifyLoadingViewVisibleListener;

    public interface OnNotifyLoadingViewVisibleListener {
        // loadingText 为null,表示使用默认的，不为null,则使用自定义文字
        void notifyLoadingViewVisible(boolean visible, String loadingText);
    }

    public void setNotifyLoadingViewVisibleListener(OnNotifyLoadingViewVisibleListener listener) {
        _onNotifyLoadingViewVisibleListener = listener;
    }

    private Activity activity;
    private List<Frame> frames;
    private SurfaceHolder holder;
    private DownloadManager allFrameDownloader;
    /**
     * A paused thread has already returned from run() but stays referenced here so isPaused() and
     * release() can inspect it; null after release().
     */
    private PlayThread thread;
    private MusicPlayer musicPlayer;
    private ThreadMessage message;
    private Handler resetHandler;

    /**
     * Position in frames of the current moment's frame, -1 before playback; prepareNextMoment
     * builds the next moment from index + 1.
     */
    private int  index = -1;
    /**
     * Moments saved by a paused PlayThread; the next PlayThread's constructor copies them so
     * playback resumes instead of rebuilding.
     */
    private SceneMoment iMoment = null;
    private SceneMoment iNextMoment = null;

    /**
     * Set by release(); releaseMemoery frees the MediaPlayer only when this is true, otherwise it
     * just stops it.
     */
    private boolean mpReleased = false;
    /**
     * Poll interval while a frame's resources are still downloading.
     */
    private final long kWaitingTime = 1000L;
    /**
     * Read each time a SceneMoment is built, so it should be set before playback starts.
     */
    private Rect destRect = null;
    private PlayFinishListener listener;
    /**
     * True while the next moment to build should use the template's cover scene; cleared when the
     * first moment is built.
     */
    private boolean currentSceneIsCover = true;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the player; the play thread posts here to reach the listener from that thread.
     */
    private Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages built as Message.obtain(mhandle, 0, arg1, 0) carry no obj and fall through
            // to the arg1 branch below.
            if (msg.obj != null) { // 下载结束
                TDownloadHolder tHolder = (TDownloadHolder) msg.obj;
                switch (tHolder.type) {
                    case TDownloadHolder.DISMISS_COVER_MESSAGE:
                        if (_onNotifyLoadingViewVisibleListener != null) {
                            _onNotifyLoadingViewVisibleListener.notifyLoadingViewVisible(false, null);
                        }
                        // start() requests the downloads again, and playback begins from
                        // onFinished.
                        start();
                        break;

                    case TDownloadHolder.ERROR_MESSAGE:
                        if (_onNotifyLoadingViewVisibleListener != null) {
                            _onNotifyLoadingViewVisibleListener.notifyLoadingViewVisible(false, BaseApplication.getInstances().getString(R.string.module_download_fail));
                        }
                        break;

                    default:
                        break;
                }
            } else {
                if (msg.arg1 == kSetLoadingViewVisible) {
                    if (_onNotifyLoadingViewVisibleListener != null) {
                        _onNotifyLoadingViewVisibleListener.notifyLoadingViewVisible(true, null);
                    }
                } else {
                    if (_onNotifyLoadingViewVisibleListener != null) {
                        _onNotifyLoadingViewVisibleListener.notifyLoadingViewVisible(false, null);
                    }
                }
            }
        }
    };

    private AlbumBo album;
    private AlbumTemplateBo template;
    /**
     * Text passed to the listener by notifyDownloadFail in place of the default loading text.
     */
    private String kDownLoadFail = "down fail";

    @Override
    public void onFinished(boolean res, List<String> fileList) {
        if (res) {
            mhandle.sendMessage(Message.obtain(mhandle, 0, kSetLoadingViewInVisible, 0));
            thread = null;
            thread = new PlayThread();
            thread.start();
        } else {
            notifyDownloadFail();
            ToastUtils.showToast(activity, R.string.download_failed);
        }

    }

    /**
     * The cover flag starts true only if the album has a template with a cover scene; nothing
     * downloads or plays until start().
     */
    public TemplatePlayer(Activity activity, SurfaceHolder holder, AlbumBo album) {
        this.activity = activity;
        this.holder = holder;
        this.album = album;
        this.template = album.getTemplate();
        this.frames = album.getFramesObjs();
        this.musicPlayer = new MusicPlayer();
        this.currentSceneIsCover = (template == null || template.getCoverSceneObj() == null) ? false : true;
    }

    /**
     * Drops the downloader so the next start() builds a new one through initDatas; any running
     * thread is not touched.
     */
    public void resetPhotoPlayer(AlbumBo album) {
        this.album = album;
        template = album.getTemplate();
        this.frames = album.getFramesObjs();
        this.allFrameDownloader = null;
        this.currentSceneIsCover = (template == null || template.getCoverSceneObj() == null) ? false : true;

        if (allFrameDownloader != null) {
            mhandle.sendMessage(Message.obtain(mhandle, 0, kSetLoadingViewInVisible, 0));
        }
    }

    /**
     * Only the first handler is kept; later calls are ignored.
     */
    public void setResetHandler(Handler handle) {
        if (this.resetHandler == null) {
            this.resetHandler = handle;
        }
    }

    public void setPlayerRect(Rect rect) {
        this.destRect = rect;
    }

    public Rect getPlayerRect() {
        return this.destRect;
    }

    /**
     * Forgets the saved moments without releasing them, so the next PlayThread builds new moments
     * instead of resuming.
     */
    public void reloadData() {
        frames = album.getFramesObjs();
        iMoment = null;
        iNextMoment = null;
    }

    /**
     * Mutes or unmutes the device's whole music stream through AudioManager, not just this player;
     * release() unmutes.
     */
    public void setMute(boolean mute) {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_MUSIC, mute);
    }

    public void setPlayFinishListener(PlayFinishListener listener) {
        this.listener = listener;
    }

    /**
     * True for any existing thread not told to pause, including one waiting for downloads or told
     * to stop.
     */
    public boolean isPlaying() {
        if (thread != null && thread.message != ThreadMessage.kPause) {
            return true;
        }
        return false;
    }

    public boolean isPaused() {
        if (thread != null && thread.message == ThreadMessage.kPause) return true;
        return false;
    }

    /**
     * The downloader exists before the null checks, and this player is the listener, so playback
     * begins in onFinished. A paused player resumes by calling start() again: its old thread has
     * returned, and the new one from onFinished continues the saved moments.
     */
    public void start() {
        initDatas();
        if (album == null || template == null) {
            return;
        }
        showLoadingView();
        allFrameDownloader.downloadAlbumAllSource(album.getKeys(), template.getKeys(), album.getMusic(), this);
    }

    private void initDatas() {
        if (null == allFrameDownloader) {
            allFrameDownloader = new DownloadManager(activity);
        }
    }

    private void showLoadingView() {
        if (_onNotifyLoadingViewVisibleListener != null) {
            _onNotifyLoadingViewVisibleListener.notifyLoadingViewVisible(true,
                    BaseApplication.getInstances().getString(R.string.downloading_play_material));
        }
    }

    /**
     * Only sets a flag; on its next iteration the play thread pauses the moment and music, saves
     * both moments and returns.
     */
    public void pause() {
        if (thread != null)
            thread.sendMessage(ThreadMessage.kPause);
    }

    /**
     * A running or waiting thread is told to stop and frees its moments at the end of run(); a
     * paused thread has already returned, so its memory is freed here on the caller's thread.
     * Saved moments are cleared first so no later PlayThread resumes them.
     */
    public void release(boolean releaseMP) {
        mpReleased = releaseMP;
        if (thread != null) {
            iMoment = null;
            iNextMoment = null;
            if (thread.message == ThreadMessage.kNone || thread.message == ThreadMessage.kWaiting) {
                thread.sendMessage(ThreadMessage.kStop);
            } else if (thread.message == ThreadMessage.kPause) {
                thread.releaseMemoery();
            }
        }
        thread = null;
        setMute(false);
    }

    /**
     * The music id is appended directly to the music directory path with no separator added here;
     * the file is not checked for existence.
     */
    private File getMusicFile() {
        long musicId = album.getMusic();
        String targetPath = PathManager.instance().musicDir(activity);
        File fd = new File(targetPath + musicId);
        return fd;
    }

    public int getPlayIndex() {
        return index;
    }

    public void notifyDownloadFail() {
        if (_onNotifyLoadingViewVisibleListener != null) {
            _onNotifyLoadingViewVisibleListener.notifyLoadingViewVisible(false, kDownLoadFail);
        }
    }

    /**
     * One pass of the render loop, driven by the message field: kNone draws and advances moments,
     * kWaiting polls for missing downloads, kPause saves state and returns, kStop breaks out and
     * frees everything. Pause and resume use a new instance.
     */
    class PlayThread extends Thread {

        /**
         * Written by other threads through sendMessage and by the loop itself; volatile so the
         * loop sees a new value on its next pass.
         */
        private volatile ThreadMessage message;
        private SceneMoment moment = null;
        private SceneMoment nextMoment = null;
        /**
         * The moment current before the last switch, passed to drawScene with the current one.
         */
        private SceneMoment lastMoment = null;
        /**
         * Frame being built from or waited on; the kWaiting branch polls its hasDownloaded().
         */
        private Frame frame = null;
        long startT;

        /**
         * The constructor sets this thread's message to kNone and picks up any moments saved by a
         * pause.
         */
        PlayThread() {
            message = ThreadMessage.kNone;
            moment = iMoment;
            nextMoment = iNextMoment;
        }

        @Override
        public void run() {
            while (true) {
                // Start time for the pacing at the bottom of the loop.
                startT = System.currentTimeMillis();
                // Returns without releaseMemoery, so the moments and music stay alive for a later
                // PlayThread.
                if (message == ThreadMessage.kPause) {
                    if (moment != null) {
                        moment.pause();
                        musicPlayer.pause();
                        iMoment = moment;
                        iNextMoment = nextMoment;
                    }
                    return;
                } else if (message == ThreadMessage.kStop) {
                    break;
                } else if (message == ThreadMessage.kWaiting) {
                    if (frame.hasDownloaded()) {
                        // No current moment means the first frame was missing: build it now,
                        // advance the index, queue the next moment and return to normal playback.
                        if (moment == null) {
                            moment = new SceneMoment(frame, getScene(frame), currentSceneIsCover, null, activity, destRect);
                            if (currentSceneIsCover) {
                                currentSceneIsCover = false;
                            }
                            ++index;
                            // With nothing left to queue, only the loading view is hidden; the
                            // unstarted moment is started later by the kNone branch.
                            if (index >= frames.size()) {
                                message = ThreadMessage.kNone;
                                mhandle.sendMessage(Message.obtain(mhandle, 0, kSetLoadingViewInVisible, 0));
                            } else {
                                frame = frames.get(index);
                                if (buildNexMoment(frame)) {
                                    startPlayMoment();
                                    message = ThreadMessage.kNone;
                                    mhandle.sendMessage(Message.obtain(mhandle, 0, kSetLoadingViewInVisible, 0));
                                } else {
                                    message = ThreadMessage.kWaiting;
                                }
                            }
                        } else {
                            // Here the successor was the missing one; build it from the same frame
                            // and start playback.
                            if (buildNexMoment(frame)) {
                                startPlayMoment();
                                message = ThreadMessage.kNone;
                                mhandle.sendMessage(Message.obtain(mhandle, 0, kSetLoadingViewInVisible, 0));
                            } else {
                                message = ThreadMessage.kWaiting;
                            }
                        }
                    } else {
                        try {
                            sleep(kWaitingTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A current moment that has not been started yet gets its successor queued and
                    // is started before anything is drawn; continue skips the sleep.
                    if (moment != null && !moment.hasStart()) {
                        prepareNextMoment();
                        continue;
                    }
                    // When the moment fails validate(), or none exists, the loop moves on to the
                    // next moment instead of drawing.
                    if (moment != null && moment.validate()) {
                        drawMoment();
                    } else {
                        if (moment == null) {
                            // False means the first frame is missing and the loop is now in
                            // kWaiting.
                            if (!buildFirstMomont()) continue;
                        } else {
                            switchNextAsCurrent();
                        }
                        // A null moment after the switch means nothing was queued after the one
                        // that ended, so playback finishes and the thread returns.
                        if (moment == null) {
                            onPlayFinished();
                            return;
                        }
                        // Trace with a cover: the cover over frames[0] is current at index -1, the
                        // next is built from frames[0] and index becomes 0; when the cover ends,
                        // the next is built from frames[1] and index becomes 1.
                        prepareNextMoment();
                        ++index;
                        continue;
                    }
                }
                // An iteration taking 7 ms sleeps 13 ms; one taking 20 ms or more starts the next
                // at once.
                long t = System.currentTimeMillis() - startT;
                if (t < kMsPerFrame) {
                    try {
                        sleep(kMsPerFrame - t);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            releaseMemoery();
        }

        private void prepareNextMoment() {
            // On the last frame there is nothing to queue, so the current moment starts with no
            // successor.
            if (index + 1 >= frames.size()) {
                nextMoment = null;
                startPlayMoment();
            } else {
                frame = frames.get(index + 1);
                // On failure buildNexMoment has switched to kWaiting, and the current moment stays
                // unstarted until the waiting branch builds its successor.
                if (buildNexMoment(frame)) {
                    startPlayMoment();
                }
            }
        }

        /**
         * The outgoing moment becomes lastMoment for drawScene instead of being released here.
         */
        private void switchNextAsCurrent() {
            if (this.moment != null) {
                this.lastMoment = this.moment;
                this.moment = null;
            }
            this.moment = this.nextMoment;
            this.nextMoment = null;
        }

        /**
         * Unlike later moments, the first is prepared synchronously on the play thread. Missing
         * resources switch to kWaiting, show the loading view and re-request downloads with no
         * listener, so completion is found only by polling.
         */
        private boolean buildFirstMomont() {
            boolean res = true;
            frame = frames.get(0);
            if (!frame.hasDownloaded()) {
                message = ThreadMessage.kWaiting;
                mhandle.sendMessage(Message.obtain(mhandle, 0, kSetLoadingViewVisible, 0));
                if (allFrameDownloader != null) {
                    allFrameDownloader.downloadAlbumAllSource(album.getKeys(), template.getKeys(), album.getMusic(), null);
                }
                res = false;
            } else {
                moment = new SceneMoment(frame, getScene(frame), currentSceneIsCover, null, activity, destRect);
                currentSceneIsCover = false;
                if (moment.needPrepare()) moment.prepare();
            }
            return res;
        }

        /**
         * Stops the music, clears the surface and resets the index and saved moments, then
         * notifies the listener and clears thread on the UI thread.
         */
        private void onPlayFinished() {
            musicPlayer.stop();
            drawBlack();
            index = -1;
            if (iMoment != null) {
                iMoment.release();
                iMoment = null;
            }
            if (iNextMoment != null) {
                iNextMoment.release();
                iNextMoment = null;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPlayFinished();
                    }
                    thread = null;
                }
            });
        }

        /**
         * Restarts a moment left paused by pause(). If the canvas cannot be locked, the frame is
         * skipped, and paused music resumes only after a successful draw.
         */
        private void drawMoment() {
            if (moment.isPauseed()) {
                moment.start();
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                moment.drawScene(canvas, lastMoment);
                holder.unlockCanvasAndPost(canvas);
                if (musicPlayer.isPause()) musicPlayer.restart();
            }
        }

        /**
         * Music starts only if not already playing, so the looping track carries on across
         * moments.
         */
        private void startPlayMoment() {
            moment.start();
            File fd = getMusicFile();
            if (fd != null)
                if (!musicPlayer.isPlaying())musicPlayer.play(fd);
        }

        /**
         * The current moment goes to the new one's constructor; preparation runs on a
         * PrepareMomentThread so the play loop keeps running. Returns false after switching to
         * kWaiting when resources are missing.
         */
        private boolean buildNexMoment(Frame frame) {
            boolean res = false;
            if (!frame.hasDownloaded()) {
                message = ThreadMessage.kWaiting;
                mhandle.sendMessage(Message.obtain(mhandle, 0, kSetLoadingViewVisible, 0));
                if (allFrameDownloader != null) {
                    allFrameDownloader.downloadAlbumAllSource(album.getKeys(), template.getKeys(), album.getMusic(), null);
                }
            } else {
                nextMoment = new SceneMoment(frame, getScene(frame), currentSceneIsCover, moment, activity, destRect);
                if (nextMoment.needPrepare()) {
                    PrepareMomentThread prepareThread = new PrepareMomentThread(nextMoment);
                    prepareThread.start();
                }
                res = true;
            }
            return res;
        }

        /**
         * Outside cover mode, the frame's position (found by equals, 0 if absent) modulo the scene
         * count picks the scene: with 5 scenes, frame 7 uses scene 2. The template needs at least
         * one scene, since the modulo divides by the count.
         */
        private Scene getScene(Frame frame) {
            Scene dstScene;
            if (!currentSceneIsCover) {
                int frameIndex = 0;
                for (int i = 0; i < frames.size(); i++) {
                    if (frame.equals(frames.get(i))) {
                        frameIndex = i;
                        break;
                    }
                }
                int templateIndex;
                templateIndex = frameIndex % (template.getScenesObjs().size());
                dstScene = template.getScenesObjs().get(templateIndex);
                // For the last frame only, a scene whose image count differs from the frame's key
                // count is swapped for the first matching scene; if none matches, the modulo
                // choice stays.
                if (frameIndex == frames.size() - 1) // 最后一帧
                    if (dstScene.getImageCount() != frame.getKeys().size()) { // 匹配不上
                        // 尝试去查找一个能匹配的scene
                        for (Scene scene : template.getScenesObjs()) {
                            if (scene.getImageCount() == frame.getKeys().size()) {
                                dstScene = scene;
                                break;
                            }
                        }
                    }
            } else {
                dstScene = template.getCoverSceneObj();
            }
            return dstScene;
        }

        /**
         * Only records the request; run() acts on it at the top of its next iteration.
         */
        public void sendMessage(ThreadMessage theMessage) {
            message = theMessage;
        }

        /**
         * Runs at the end of run() after kStop, or from release() for a paused thread. Afterwards
         * resetHandler, if set, gets a RESET_TEMPLATE_PLAYER message.
         */
        public void releaseMemoery() {
            index = -1;
            if (moment != null) {
                if (moment.frontMoment != null) {
                    moment.frontMoment.release();
                    moment.frontMoment = null;
                }
                moment.release();
                moment = null;
            }
            if (nextMoment != null) {
                nextMoment.release();
                nextMoment = null;
            }
            musicPlayer.stop();
            if (mpReleased) musicPlayer.release();
            drawBlack();
            if (resetHandler != null) {
                Message resetMessage = new Message();
                resetMessage.arg1 = CommonConstants.RESET_TEMPLATE_PLAYER;
                resetHandler.sendMessage(resetMessage);
            }
        }
    }

    /**
     * Fills the whole surface frame black; does nothing when the canvas cannot be locked.
     */
    private void drawBlack() {
        Rect frame = holder.getSurfaceFrame();
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            canvas.drawRect(frame, paint);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Wraps one MediaPlayer and tracks its own paused flag, which drawMoment uses to resume the
     * music.
     */
    private class MusicPlayer {
        private boolean pause = false;
        private MediaPlayer musicPlayer;

        public MusicPlayer() {
            musicPlayer = new MediaPlayer();
        }

        /**
         * Stops and resets before each new source so the player can be reused, and loops the
         * track. Setup errors are only printed, and prepare() runs synchronously on the calling
         * thread.
         */
        public void play(File file) {
            try {
                musicPlayer.stop();
                musicPlayer.reset();
                musicPlayer.setLooping(true);
                musicPlayer.setDataSource(file.getAbsolutePath());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                musicPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            musicPlayer.start();
            pause = false;
        }

        /**
         * Leaves the MediaPlayer reset but not released, so play() can load a source again.
         */
        public void stop() {
            try {
                musicPlayer.stop();
                musicPlayer.reset();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        /**
         * The flag is set only if pause() does not throw.
         */
        public void pause() {
            try {
                musicPlayer.pause();
                pause = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        public void restart() {
            pause = false;
            musicPlayer.start();
        }

        public boolean isPause() {
            return pause;
        }

        /**
         * The MediaPlayer cannot be used after this; releaseMemoery calls it only when
         * release(true) was requested.
         */
        public void release() {
            musicPlayer.release();
        }

        public boolean isPlaying() {
            return musicPlayer.isPlaying();
        }
    }

    public interface PlayFinishListener {
        void onPlayFinished();
    }

    /**
     * States of PlayThread; kNone is normal playback.
     */
    enum ThreadMessage {
        kStop, kPause, kNone, kWaiting
    }

    /**
     * Runs a moment's prepare() off the play thread; buildNexMoment starts one for each queued
     * moment that needs preparing.
     */
    class PrepareMomentThread extends Thread {
        SceneMoment moment;

        PrepareMomentThread(SceneMoment moment) {
            this.moment = moment;
        }

        @Override
        public void run() {
            moment.prepare();
        }
    }

}
