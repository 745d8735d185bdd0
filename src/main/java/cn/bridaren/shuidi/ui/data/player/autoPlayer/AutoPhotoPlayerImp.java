/*
 * Plays a photo album as an animated slideshow on a SurfaceHolder, with looping background music.
 * Each IAlbumFrame becomes a SceneMoment built from a scene of the DAlbumTemplate. start() first
 * makes sure the music and then the template are downloaded, and only then launches a PlayThread;
 * it is called again from the music callback and from mhandle's template messages until both are
 * present. The PlayThread draws the current moment in a timed loop while the next moment is
 * prepared, swaps them when the current one is no longer valid, and waits whenever a frame's
 * photos are not yet downloaded. Other threads steer it only through its volatile message field. A
 * pause hands the live moments back through iMoment and iNextMoment so that the next start()
 * resumes them, and release() stops or cleans up depending on the thread's state.
 */
package cn.bridaren.shuidi.ui.data.player.autoPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import cn.bridaren.shuidi.background.data.album.AlbumAllFrameDownloader;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.background.data.album.AlbumMusic;
import cn.bridaren.shuidi.background.data.album.IAlbumFrame;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.Scene;
import cn.bridaren.shuidi.background.data.album_template.template.downloader.TDownloadHolder;
import cn.bridaren.shuidi.background.data.album_template.template.downloader.TemplateDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class AutoPhotoPlayerImp implements AlbumMusic.DownloadListener {
    private static final long kMsPerFrame = 20;// 动画画面循环周期(毫秒)
    public static float kVideoWHRatio = 16f / 9f; // 视频宽高比
    private DAlbumTemplate template;
    private ArrayList<IAlbumFrame> frames;
    private AlbumMusic music;
    private Rect destRect = null; // 播放器可用区域
    private SurfaceHolder holder;
    private PhotoPlayer.KUserPhotoScaleType kUserPhotoScaleType;// 用户图片缩放模式
    private PhotoPlayer.KSceneSwitchType kSceneSwitchType;// 场景切换模式
    /**
     * Position in frames, shared by every PlayThread and kept across pauses; after each step of
     * the play loop it names the frame of the queued next moment, and it is reset to -1 when
     * playback ends or is released.
     */
    private int index = -1;
    private PlayThread thread;
    private PlayFinishListener listener;
    private OnSceneSwitchListener sceneSwitchListener;
    private ThreadMessage message;
    private MusicPlayer musicPlayer;
    private AlbumAllFrameDownloader allFrameDownloader;
    private TemplateDownloader templateDownloader;
    /**
     * Moments parked here by a pausing PlayThread and picked up by the constructor of the next
     * one; release() and onPlayFinished clear them.
     */
    private SceneMoment iMoment = null;
    private SceneMoment iNextMoment = null;
    private Activity activity;
    /**
     * Read by releaseMemoery to decide whether the MediaPlayer is only stopped or also released.
     */
    private boolean mpReleased = false;

    public void setOnSceneSwitchListener(OnSceneSwitchListener l) {
        this.sceneSwitchListener = l;
    }

    public void setNotifyLoadingViewVisibleListener(OnNotifyLoadingViewVisibleListener listener) {
        _onNotifyLoadingViewVisibleListener = listener;
    }

    public AutoPhotoPlayerImp(Activity activity, SurfaceHolder holder) {
        this.activity = activity;
        this.holder = holder;
        musicPlayer = new MusicPlayer();
    }

    public void setUserPhotos(ArrayList<IAlbumFrame> frames) {
        this.frames = frames;
    }

    public void setTemplate(DAlbumTemplate template) {
        this.template = template;
    }

    public void setBgMusic(AlbumMusic bgMusic) {
        this.music = bgMusic;
    }

    public void setUserPhotoScaleType(PhotoPlayer.KUserPhotoScaleType kUserPhotoScaleType) {
        this.kUserPhotoScaleType = kUserPhotoScaleType;
    }

    public void setSceneSwitchType(PhotoPlayer.KSceneSwitchType kSceneSwitchType) {
        this.kSceneSwitchType = kSceneSwitchType;
    }

    /**
     * Mutes or unmutes the device's whole STREAM_MUSIC, not just this player's MediaPlayer;
     * release() always unmutes.
     */
    public void setMute(boolean mute) {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_MUSIC, mute);
    }

    public void setPlayFinishListener(PlayFinishListener l) {
        listener = l;
    }

    /**
     * True from the time a thread exists until a pause is requested; the thread field is cleared
     * on the UI thread when play finishes, or in release().
     */
    public boolean isPlaying() {
        return thread != null && thread.message != ThreadMessage.kPause;
    }

    public void resetMusicPlayer() {
        musicPlayer.resetDataSource(getMusicFile());
    }

    /**
     * Needs frames, template and music to be set first. When the music or template is missing it
     * starts that download and returns, and the callbacks call start() again, so playback begins
     * only once both checks pass. Each successful run re-triggers the frame downloads and builds a
     * fresh PlayThread, which resumes from iMoment and iNextMoment after a pause.
     */
    public void start() {
        initDatas();

        if (!checkNeedResourceValid()) {
            doReadyNeedResource();
        } else {
            allFrameDownloader.doDownload();
            thread = null;
            thread = new PlayThread();
            thread.start();
        }
    }

    private void initDatas() {
        // Downloaders are created once and reused by later start() calls.
        if (allFrameDownloader == null) allFrameDownloader = new AlbumAllFrameDownloader(frames, this);
        if (templateDownloader == null) templateDownloader = template.getDownloader();
    }

    private boolean checkNeedResourceValid() {
        return checkTemplateDownload() && checkMusicDownloaded();
    }

    /**
     * Music is fetched first; when it arrives, onAlbumMusicDownloadFinish starts the template
     * download, so at most one download is started here.
     */
    private void doReadyNeedResource() {
        if (checkMusicDownloaded()) {
            if (!checkTemplateDownload()) {
                showLoadingView();
                downloadTemplate();
            }
        } else {
            showLoadingView();
            downloadMusic();
        }
    }

    private boolean checkMusicDownloaded() {
        return !music.needDownload();
    }

    private boolean checkTemplateDownload() {
        return template.hasDownloaded();
    }

    private void downloadTemplate() {
        // Template progress arrives on mhandle as TDownloadHolder objects.
        template.setHandler(mhandle);
        template.download();
    }

    private void downloadMusic() {
        music.registerDownloadListener(this);
        music.download();
    }

    /**
     * 显示提示下载的等待视图
     */
    private void showLoadingView() {
        if (_onNotifyLoadingViewVisibleListener != null) {
            _onNotifyLoadingViewVisibleListener.notifyLoadingViewVisible(true, "正在下载播放素材!");
        }
    }

    public void pause() {
        if (thread != null) thread.sendMessage(ThreadMessage.kPause);
    }

    /**
     * A running or waiting thread is told to stop and frees its own moments on its next pass. A
     * paused thread has already left its loop, so its moments are freed here on the caller's
     * thread. Clearing iMoment and iNextMoment keeps a later start() from resuming released
     * moments. Downloads are cancelled and the stream unmuted in every case.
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

        if (allFrameDownloader != null) allFrameDownloader.cancleDownload();
        if (music != null) music.cancelDownload();
        if (templateDownloader != null) templateDownloader.cancel();

        setMute(false);
    }

    private File getMusicFile() {
        return music.musicFile();
    }


    /**
     * kNone plays, kWaiting polls for a frame download, and kPause and kStop end the loop.
     */
    enum ThreadMessage {
        kStop, kPause, kNone, kWaiting
    }

    /**
     * Wraps one MediaPlayer; the pause flag lets the draw loop restart the music only after it was
     * paused through this wrapper.
     */
    private class MusicPlayer {
        private MediaPlayer musicPlayer = null;
        private boolean pause = false;

        public MusicPlayer() {
            musicPlayer = new MediaPlayer();
        }

        /**
         * Reloads the file into a looping player and starts it; errors from setDataSource or
         * prepare are only printed, and start is still called.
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
         * Does the same reload as play() but leaves the player prepared and not started.
         */
        public void resetDataSource(File file) {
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
        }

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

        public void release() {
            musicPlayer.release();
        }

        public boolean isPlaying() {
            return musicPlayer.isPlaying();
        }
    }

    /**
     * Runs SceneMoment.prepare off the play thread, so the play loop keeps drawing the current
     * moment while the next one loads.
     */
    class PrepareMomentThread extends Thread {
        SceneMoment moment;

        PrepareMomentThread(SceneMoment moment) {
            this.moment = moment;
        }

        public void run() {
            moment.prepare();
        }
    }

    /**
     * Holds the previous, current and next moments. Other threads reach it through sendMessage,
     * which the loop reads once per pass, and through releaseMemoery, which release() calls after
     * a paused loop has exited.
     */
    class PlayThread extends Thread {
        private volatile ThreadMessage message;
        private SceneMoment lastMoment = null;
        private SceneMoment moment = null;
        private SceneMoment nextMoment = null;
        private IAlbumFrame frame = null;
        long startT;
        /**
         * Reused buffer for getSceneByFrame, cleared on each call.
         */
        private ArrayList<Integer> specifiedImgCountSceneIndexList = new ArrayList<Integer>();// 指定图片个数场景下标列表

        PlayThread() {
            message = ThreadMessage.kNone;
            // Resume point after a pause; both are null on the first start and after a finish or
            // release.
            moment = iMoment;
            nextMoment = iNextMoment;
        }

        public void run() {
            while (true) {
                startT = System.currentTimeMillis();
                // The moments are saved before the loop exits, so the next PlayThread continues
                // from the same scene.
                if (message == ThreadMessage.kPause) {
                    if (moment != null) {
                        moment.pause();
                        musicPlayer.pause();
                        iMoment = moment;
                        iNextMoment = nextMoment;
                    }
                    break;
                }
                if (message == ThreadMessage.kStop) {
                    releaseMemoery();
                    break;
                }
                // The awaited frame is polled once a second until its downloader reports it
                // complete.
                if (message == ThreadMessage.kWaiting) {
                    if (frame.getDownloader().hasDownload()) {
                        // No current moment means the very first frame was missing. It becomes the
                        // current moment, prepared on this thread, and the following frame is
                        // queued. With a single frame, index passes the end, so the moment stays
                        // unstarted until the not-started branch below starts it.
                        if (moment == null) {
                            moment = new SceneMoment(frame, getSceneByFrame(frame), null, activity, destRect);
                            if (moment.needPrepare()) moment.prepare();
                            index++;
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
                            // A current moment already exists, so the now-downloaded frame is
                            // queued and the current moment started.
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
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Normal play: draw while the current moment is valid, otherwise advance to
                    // the next one; a missing next moment ends playback.
                    if (moment == null || moment.hasStart()) {
                        if (moment != null && moment.validate()) {
                            drawMoment();
                        } else {
                            if (moment == null) {
                                // On failure the loop is already in kWaiting, so continue goes
                                // straight to the polling branch without pacing.
                                if (!buildFirstMomont()) continue;
                            } else {
                                switchNextAsCurrent();
                            }

                            if (moment == null) {
                                onPlayFinished();
                                break;
                            } else {
                                prepareNextMoment();
                                // Moves index to the frame just queued by prepareNextMoment, so
                                // its next call looks at index + 1.
                                index++;
                                continue;
                            }
                        }
                    } else {
                        // Reached when the current moment exists but was never started, as in the
                        // single-frame waiting case; prepareNextMoment also starts it.
                        prepareNextMoment();
                        continue;
                    }
                }

                // A pass that took 8 ms sleeps the remaining 12 ms, about 50 passes a second; a
                // pass of 20 ms or more, such as a 1000 ms poll, does not sleep again.
                long t = System.currentTimeMillis() - startT;
                if (t < kMsPerFrame) {
                    try {
                        sleep(kMsPerFrame - t);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Queues the frame after index and starts the current moment. At the end of the list the
         * next moment becomes null, which later ends playback. When the frame is not downloaded
         * the loop switches to kWaiting, and the current moment stays unstarted until that frame
         * arrives.
         */
        private void prepareNextMoment() {
            if (index + 1 >= frames.size()) {
                nextMoment = null;
                startPlayMoment();
            } else {
                {
                    frame = frames.get(index + 1);
                    if (buildNexMoment(frame)) startPlayMoment();
                }
            }
        }

        /**
         * The outgoing moment is kept as lastMoment and passed to the new moment's drawScene; the
         * title listener hears of each new scene that has a scene frame.
         */
        private void switchNextAsCurrent() {
            if (moment != null) {
                lastMoment = moment;
                moment = null;
            }
            moment = nextMoment;
            nextMoment = null;
            if (sceneSwitchListener != null && moment != null && moment.getSceneFrame() != null)
                sceneSwitchListener.setTitle(moment.getSceneFrame().getTitle());
        }


        /**
         * Returns false and enters kWaiting when the first frame is not downloaded yet, showing
         * the loading view and kicking the downloads.
         */
        private boolean buildFirstMomont() {
            index = 0;
            frame = frames.get(index);
            if (!frame.getDownloader().hasDownload()) {
                message = ThreadMessage.kWaiting;
                mhandle.sendMessage(Message.obtain(mhandle, 0, kSetLoadingViewVisible, 0));
                if (null != allFrameDownloader) allFrameDownloader.doDownload();
                return false;
            } else {
                moment = new SceneMoment(frame, getSceneByFrame(frame), null, activity, destRect);
                if (moment.needPrepare()) moment.prepare();
                return true;
            }
        }

        /**
         * Runs on the play thread: stops the music, blanks the surface, resets index and frees
         * parked moments, then notifies the listener and clears thread on the UI thread.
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
                    if (listener != null) listener.onPlayFinished();
                    thread = null;
                }
            });
        }

        /**
         * A moment resumed after a pause is restarted here. Music restarts only once a frame has
         * actually been posted, so sound and picture resume together; when lockCanvas returns null
         * the frame is skipped.
         */
        private void drawMoment() {
            if (moment.isPauseed()) moment.start();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                moment.drawScene(canvas, lastMoment);
                holder.unlockCanvasAndPost(canvas);

                if (musicPlayer.isPause()) {
                    musicPlayer.restart();
                    Log.e("TEST", "音乐restart!");
                }
            }
        }

        /**
         * Music starts only when it is not already playing, so scene changes do not restart the
         * looping track.
         */
        private void startPlayMoment() {
            moment.start();
            File fd = getMusicFile();
            if (fd != null && !musicPlayer.isPlaying()) musicPlayer.play(fd);
        }

        /**
         * The next moment is built with the current one as its front moment; unlike the first
         * moment, it is prepared on a PrepareMomentThread.
         */
        private boolean buildNexMoment(IAlbumFrame frame) {
            if (!frame.getDownloader().hasDownload()) {
                message = ThreadMessage.kWaiting;
                mhandle.sendMessage(Message.obtain(mhandle, 0, kSetLoadingViewVisible, 0));
                if (null != allFrameDownloader) allFrameDownloader.doDownload();
                return false;
            } else {
                nextMoment = new SceneMoment(frame, getSceneByFrame(frame), moment, activity, destRect);
                if (nextMoment.needPrepare()) {
                    PrepareMomentThread prepareThread = new PrepareMomentThread(nextMoment);
                    prepareThread.start();
                }
                return true;
            }
        }

        /**
         * 根据图片数量和指定场景的图片数量查询出场景
         */
        private Scene getSceneByFrame(IAlbumFrame frame) {
            // A scene is chosen at random among those whose imageCount equals the frame's photo
            // count. If no scene matches, any scene of the template is chosen at random.
            int imgCount = frame.photos().size();
            setSpecifiedImgCountSceneIndexList(imgCount);
            int index = getRandomlySpecifiedImgCountSceneIndex();
            return template.sceneList.get(index);
        }

        private void setSpecifiedImgCountSceneIndexList(int imgCount) {
            specifiedImgCountSceneIndexList.clear();
            for (int i = 0; i < template.sceneList.size(); i++) {
                Scene scene = template.sceneList.get(i);
                if (scene.imageCount == imgCount) {
                    specifiedImgCountSceneIndexList.add(i);
                }
            }
        }

        /**
         * Example: with scene imageCounts [1, 3, 3, 2, 3] and a 3-photo frame, the list is [1, 2,
         * 4] and one of those indexes is returned; a 4-photo frame leaves it empty, so any of the
         * 5 indexes may come back. An empty sceneList makes nextInt throw
         * IllegalArgumentException.
         */
        private int getRandomlySpecifiedImgCountSceneIndex() {
            int count = specifiedImgCountSceneIndexList.size();
            Random random = new Random();
            // SceneMoment shows as many photos as both the scene and the frame have.
            if (count == 0) return random.nextInt(template.sceneList.size());
            int randomIndex = random.nextInt(count);
            return specifiedImgCountSceneIndexList.get(randomIndex);
        }

        public void sendMessage(ThreadMessage theMessage) {
            message = theMessage;
        }

        /**
         * Also frees the front moment the current one was built with. It stops the music, releases
         * the MediaPlayer only after release(true), blanks the surface and, when a reset handler
         * is present, sends it arg1 RESET_TEMPLATE_PLAYER.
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
     * Fills the whole surface frame with opaque black; nothing is drawn if the surface cannot be
     * locked.
     */
    private void drawBlack() {
        Rect frame = holder.getSurfaceFrame();
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            Paint paint = new Paint();
            paint.setColor(0xFF000000);
            canvas.drawRect(frame, paint);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private Handler resetHandler;
    public static final int kSetLoadingViewVisible = 1;
    public static final int kSetLoadingViewInVisible = 2;
    private final long kWaitingTime = 1000;
    /**
     * Built with the no-argument Handler constructor, so it dispatches on the looper of the thread
     * that constructs the player. Messages carrying a TDownloadHolder come from the template
     * download; the play thread's messages have no obj and carry kSetLoadingViewVisible or
     * kSetLoadingViewInVisible in arg1.
     */
    private Handler mhandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                TDownloadHolder tHolder = (TDownloadHolder) msg.obj;
                switch (tHolder.type) {
                    case TDownloadHolder.DISMISS_COVER_MESSAGE:
                        if (_onNotifyLoadingViewVisibleListener != null)
                            _onNotifyLoadingViewVisibleListener.notifyLoadingViewVisible(false, null);

                        // Re-enters start(), which checks both resources again before playing.
                        start();
                        break;
                    case TDownloadHolder.ERROR_MESSAGE:
                        if (_onNotifyLoadingViewVisibleListener != null)
                            _onNotifyLoadingViewVisibleListener.notifyLoadingViewVisible(false, "模板下载出错!");

                        break;
                }
            } else {
                // Any arg1 other than kSetLoadingViewVisible hides the loading view.
                if (msg.arg1 == kSetLoadingViewVisible) {
                    if (_onNotifyLoadingViewVisibleListener != null)
                        _onNotifyLoadingViewVisibleListener.notifyLoadingViewVisible(true, null);
                } else {
                    if (_onNotifyLoadingViewVisibleListener != null)
                        _onNotifyLoadingViewVisibleListener.notifyLoadingViewVisible(false, null);
                }
            }
        }
    };

    private OnNotifyLoadingViewVisibleListener _onNotifyLoadingViewVisibleListener;

    public interface OnNotifyLoadingViewVisibleListener {
        public void notifyLoadingViewVisible(boolean mustVisible, String hint);
    }

    public interface PlayFinishListener {
        public void onPlayFinished();
    }

    public interface OnSceneSwitchListener {
        public void setTitle(String title);
    }

    @Override
    public void onAlbumMusicDownloadProgressUpdate(int totalBytes, int downloadBytes) {

    }

    /**
     * On success the template is checked next: if it is present, playback starts at once;
     * otherwise the template download follows, and mhandle restarts playback when it finishes. A
     * failed music download is only logged, so the loading view stays shown.
     */
    @Override
    public void onAlbumMusicDownloadFinish(boolean res) {
        if (res) {
            if (checkTemplateDownload()) {
                mhandle.sendMessage(Message.obtain(mhandle, 0, kSetLoadingViewInVisible, 0));
                start();
            } else {
                downloadTemplate();
            }
        } else {
            Log.e("TEST", "音乐下载出错!");
        }
    }
}
