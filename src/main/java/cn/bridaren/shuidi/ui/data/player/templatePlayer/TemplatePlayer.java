/*
 * Plays an album as a sequence of template scenes on a SurfaceHolder, with looping background
 * music. play() first makes sure the music and the template are downloaded; each download callback
 * re-enters play(). Once both are present, play() starts a PlayThread that renders about every 20
 * ms. The thread keeps a current scene, a preloaded next scene and the finished one for
 * transitions, polling once a second when a page is not downloaded. Status reaches the UI through
 * messageHandler: arg1 1 means busy and any other arg1 means idle. Pausing parks the scene players
 * in savedPlayer and savedNextPlayer for the next thread to resume.
 */
package cn.bridaren.shuidi.ui.data.player.templatePlayer;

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
import android.util.Log;
import android.view.SurfaceHolder;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.background.data.album.AlbumAllFrameDownloader;
import cn.bridaren.shuidi.background.data.album.AlbumMusic;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.album.IAlbumFrame;
import cn.bridaren.shuidi.background.data.album_template.template.downloader.TDownloadHolder;
import cn.bridaren.shuidi.background.data.album_template.template.downloader.TemplateDownloader;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.Scene;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TemplatePlayer implements AlbumMusic.DownloadListener {
    private Activity activity;
    private ArrayList<IAlbumFrame> pages;
    private SurfaceHolder surfaceHolder;

    private IAlbum album;

    private Handler progressHandler;

    /**
     * Starts at -1 and is reset to -1 by cleanup() and finishPlayback().
     */
    private int currentIndex = -1;
    /**
     * A new PlayThread copies these in its constructor; refreshPages(), stop() and
     * finishPlayback() clear them.
     */
    private SceneMoment savedPlayer = null;
    private SceneMoment savedNextPlayer = null;
    /**
     * When true, cleanup() also releases the MediaPlayer; soundPlayer is created only in the
     * constructor, so its music cannot play again afterwards.
     */
    private boolean releaseAudio = false;

    private AlbumMusic downloadTask;

    private StatusListener statusListener;

    private final long pageDuration = 1000;
    private Rect clipRect = null;

    public static float defaultAspect = 16.0f / 9.0f;

    private AlbumAllFrameDownloader<TemplatePlayer> pageLoader;

    private TemplateDownloader templateCache;

    private SoundPlayer soundPlayer;
    private DAlbumTemplate templateData;
    private PlayFinishListener finishListener;
    private ThreadMessage threadMessage;
    private PlayThread playThread;
    /**
     * True while the cover scene is still to be shown; the first scene player built clears it, and
     * pages then cycle through sceneList.
     */
    private boolean hasIntroScene = true;
	/**
	 * Built without a Looper, so it runs on the creating thread. A TDownloadHolder in obj signals
	 * the end of the template download: DISMISS_COVER_MESSAGE hides the spinner and retries
	 * play(), and ERROR_MESSAGE reports failure.
	 */
	private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                switch (((TDownloadHolder) msg.obj).type) {
                    case TDownloadHolder.DISMISS_COVER_MESSAGE:
                        if (statusListener != null) {
                            statusListener.onStatusChanged(false, null);
                        }

                        play();
                        break;
                    case TDownloadHolder.ERROR_MESSAGE:
                        if (statusListener != null) {
                            statusListener.onStatusChanged(false, ShuiDi.instance()
                                    .getString(R.string.module_download_fail));
                        }
                        break;
                    default:
                        break;
                }
            } else if (msg.arg1 == 1) {
                if (statusListener != null) {
                    statusListener.onStatusChanged(true, null);
                }
            } else {
                if (statusListener != null) {
                    statusListener.onStatusChanged(false, null);
                }
            }
        }
    };

    public TemplatePlayer(Activity activity, SurfaceHolder surfaceHolder,
                          IAlbum album) {
        this.activity = activity;
        this.surfaceHolder = surfaceHolder;
        this.album = album;
        templateData = album.getTemplate();
        pages = album.frames();
        soundPlayer = new SoundPlayer();
        hasIntroScene = templateData == null ? false
                : templateData.coverScene == null ? false
                : true;
    }

    /**
     * The music entry is looked up on every call. The page loader and template downloader are
     * created only while null.
     */
    private void initLoaders() {
        int albumId = album.getMusicId();

        downloadTask = ShuiDi.instance().getAlbumMusicManager()
                .musicWithID(albumId);

        if (pageLoader == null) {
            pageLoader = new AlbumAllFrameDownloader<TemplatePlayer>(pages, this);
        }

        if (templateCache == null)
            templateCache = templateData.getDownloader();
    }

    private boolean isReady() {
        return isTemplateReady() && (isMaterialReady());
    }

    /**
     * Music comes first: while it is missing only its download starts, and
     * onAlbumMusicDownloadFinish() then starts the template if needed.
     */
    private void ensureDownloaded() {
        if (isMaterialReady()) {
            if (!isTemplateReady()) {
                showDownloadingHint();
                startTemplateLoad();
            }
        } else {
            showDownloadingHint();
            startMaterialDownload();
        }
    }

    private boolean isMaterialReady() {
        return !downloadTask.needDownload();
    }

    private boolean isTemplateReady() {
    	return templateData.hasDownloaded();
    }

    private void startTemplateLoad() {
        // The handler must be set before download() so the finish or error message reaches
        // messageHandler.
        templateData.setHandler(messageHandler);
    	templateData.download();
    }

    private void startMaterialDownload() {
        AlbumMusic downloader = ShuiDi.instance().getAlbumMusicManager()
                .musicWithID(album.getMusicId());
        // Registering lets onAlbumMusicDownloadFinish() resume playback.
        downloader.registerDownloadListener(this);
        downloader.download();
    }

    private void showDownloadingHint() {
        if (statusListener != null) {
            statusListener.onStatusChanged(true, ShuiDi.instance()
                    .getString(R.string.downloading_play_material));
        }
    }

    private File getMusicFile() {
        int albumId = album.getMusicId();
        return ShuiDi.instance().getAlbumMusicManager()
                .musicWithID(albumId).musicFile();
    }

    private void clearSurface() {
        // Paints the whole surface black; nothing is drawn when the canvas cannot be locked.
        Rect frame = surfaceHolder.getSurfaceFrame();
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            canvas.drawRect(frame, paint);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    public Rect getClipRect() {
        return clipRect;
    }

    @Override
    public void onAlbumMusicDownloadProgressUpdate(int progress, int total) {

    }

    public void setClipRect(Rect rt) {
        clipRect = rt;
    }

    public void setProgressHandler(Handler handler) {
        // Only the first handler is kept; later calls are ignored.
        if (progressHandler == null)
            progressHandler = handler;
    }

    public void setAlbum(IAlbum album) {

        this.album = album;
        templateData = album.getTemplate();
        pages = album.frames();
        pageLoader = null;
        hasIntroScene = album.getTemplate().coverScene != null;

        if (pageLoader != null) {
            messageHandler.sendMessage(Message.obtain(messageHandler, 0, 2,
                    0));
            pageLoader.cancleDownload();
        }
        // A running music download is cancelled, and an idle status is posted for it.
        if (downloadTask != null) {
            messageHandler.sendMessage(Message.obtain(messageHandler, 0, 2,
                    0));
            downloadTask.cancelDownload();
        }
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void setFinishListener(PlayFinishListener listener) {
        this.finishListener = listener;
    }

    public void refreshPages() {
        this.pages = album.frames();
        savedPlayer = null;
        savedNextPlayer = null;
    }

    public void setMuted(boolean muted) {
        AudioManager mgr = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        mgr.setStreamMute(AudioManager.STREAM_MUSIC, muted);
    }

    /**
     * A running or waiting thread is flagged to stop and runs cleanup() on its next pass. A paused
     * thread has already left its loop, so cleanup() runs here on the caller's thread. Either way,
     * all downloads are cancelled and the music stream is unmuted.
     */
    public void stop(boolean freeResource) {
        releaseAudio = freeResource;
        if (playThread != null) {
            savedPlayer = null;
            savedNextPlayer = null;
            if (playThread.threadMessage == ThreadMessage.kNone
                    || playThread.threadMessage == ThreadMessage.kWaiting) {
                playThread.setState(ThreadMessage.kStop);
            } else if (playThread.threadMessage == ThreadMessage.kPause) {
                playThread.cleanup();
            }
        }
        playThread = null;

        if (pageLoader != null)
            pageLoader.cancleDownload();
        if (downloadTask != null)
            downloadTask.cancelDownload();
        if (templateCache != null)
            templateCache.cancel();

        setMuted(false);
    }

    public boolean isPlaying() {
        // True while running or waiting for a page; false once paused or with no thread.
        return (playThread != null && playThread.threadMessage != ThreadMessage.kPause);
    }

    @Override
    public void onAlbumMusicDownloadFinish(boolean result) {
    	//get notice that music download finished.
    	//we try start player again
        if (result) {
            // On success, playback restarts if the template is ready. Otherwise the template load
            // starts, and its finish message calls play().
            if (this.isTemplateReady()) {
                messageHandler.sendMessage(Message.obtain(messageHandler, 0, 2,
                        0));
                play();
            } else {
                startTemplateLoad();
            }
        } else {
            Log.e("TEST", "音乐下载出错!");
            // Failure is reported only with a listener set, since notifyDownloadFail() calls it
            // directly.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null)
                        notifyDownloadFail();
                }
            });
        }
    }

    public boolean isPaused() {
        return (playThread != null && playThread.threadMessage == ThreadMessage.kPause);
    }

    public void play() {
        initLoaders();
        if (!isReady()) {
            ensureDownloaded();
        } else {
            // Each ready call starts a fresh PlayThread, which resumes from any saved scene
            // players.
            pageLoader.doDownload();
            playThread = null;
            playThread = new PlayThread();
            playThread.start();
        }
    }

    public void pause() {
        if (playThread != null) {
            // Only flags the thread; it pauses scene and music, saves its players and exits on its
            // next pass.
            playThread.setState(ThreadMessage.kPause);
        }
    }

    public int getPlayIndex() {
        return currentIndex;
    }

    public void notifyDownloadFail() {
        statusListener.onStatusChanged(false, downFailMessage);
    }

    private String downFailMessage = "down fail";

    public interface StatusListener {
        void onStatusChanged(boolean running, String text);
    }

    public interface PlayFinishListener {
        void onPlayFinished();
    }

    /**
     * threadMessage is volatile because stop() and pause() set it from other threads; the loop
     * reads it at the start of each pass.
     */
    class PlayThread extends Thread {
        private volatile ThreadMessage threadMessage;
        private IAlbumFrame currentPage = null;

        private SceneMoment currentPlayer = null;
        private SceneMoment finishedPlayer = null;
        private SceneMoment nextPlayer = null;

        PlayThread() {
            threadMessage = ThreadMessage.kNone;

            currentPlayer = savedPlayer;
            nextPlayer = savedNextPlayer;
        }

        /**
         * Page i normally uses scene i mod sceneList size; page 5 of a 3-scene template uses scene
         * 2. On the last page, a scene whose imageCount differs from the photo count is swapped
         * for the first matching one, if any.
         */
        private Scene pickScene(IAlbumFrame mItem) {
            Scene scene = null;

            if (!hasIntroScene) {
                // Falls back to the first page when the item is not in the list.
                int i = 0;
                for (int j = 0; j < pages.size(); ++j) {
                    if (mItem.equals(pages.get(j))) {
                        i = j;
                        break;
                    }
                }

                int sceneIndex = i % templateData.sceneList.size();
                scene = templateData.sceneList.get(sceneIndex);
				if (i == pages.size() - 1) {
					if (scene.imageCount != mItem.photos().size()) {
						for (Scene item : templateData.sceneList) {
							if (item.imageCount == mItem.photos().size()) {
								scene = item;
								break;
							}
						}
					}
				}
            } else {
                scene = templateData.coverScene;
            }
            return scene;
        }

        /**
         * The next scene is built on top of the current one and prepared on a PreloadThread, so
         * rendering continues. If the page is missing, the loop switches to kWaiting, posts busy
         * and prods the page loader.
         */
        private boolean tryStartPage(IAlbumFrame item) {
            if (item.getDownloader().hasDownload()) {
                nextPlayer = new SceneMoment(item,
                        pickScene(item), hasIntroScene, currentPlayer, activity,
                        clipRect);
                if (nextPlayer.needPrepare())
                    (new PreloadThread(nextPlayer)).start();
                return true;
            } else {
                threadMessage = ThreadMessage.kWaiting;
                messageHandler.sendMessage(Message.obtain(messageHandler, 0,
                        1, 0));
                if (pageLoader != null)
                    pageLoader.doDownload();
            }
            return false;
        }

        /**
         * The first page is prepared synchronously and uses the cover flag. A false return leaves
         * the loop waiting on page 0.
         */
        private boolean startFirstPage() {
            currentPage = pages.get(0);
            if (!currentPage.getDownloader().hasDownload()) {
                threadMessage = ThreadMessage.kWaiting;
                messageHandler.sendMessage(Message.obtain(messageHandler, 0,
                        1, 0));
                if (pageLoader != null)
                    pageLoader.doDownload();

                return false;
            } else {
                currentPlayer = new SceneMoment(currentPage,
                        pickScene(currentPage), hasIntroScene, null, activity,
                        clipRect);
                hasIntroScene = hasIntroScene ? false : hasIntroScene;
                boolean ret = currentPlayer.needPrepare();
                if (ret)
                    currentPlayer.prepare();
            }
            return true;
        }

        /**
         * The current scene and music start only when the following page was queued or there is
         * none. A page still downloading leaves the scene unstarted while the loop waits.
         */
        private void advance() {
            if (currentIndex + 1 >= pages.size()) {
                nextPlayer = null;
                startAudio();
            } else {
                currentPage = pages.get(currentIndex + 1);
                if (tryStartPage(currentPage))
                    startAudio();
            }
        }

        /**
         * The outgoing scene stays as finishedPlayer for drawScene(); with nothing queued,
         * currentPlayer becomes null and run() ends playback.
         */
        private void rotatePlayers() {
            if (currentPlayer != null) {
                finishedPlayer = currentPlayer;
                currentPlayer = null;
            }

            currentPlayer = nextPlayer;
            nextPlayer = null;
        }

        private void finishPlayback() {
            soundPlayer.stop();

            clearSurface();

            currentIndex = -1;

            if (savedPlayer != null) {
                savedPlayer.release();
                savedPlayer = null;
            }

            if (savedNextPlayer != null) {
                savedNextPlayer.release();
                savedNextPlayer = null;
            }

            // The finish listener runs and playThread is cleared on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishListener.onPlayFinished();
                    playThread = null;
                }
            });
        }

        private void drawFrame() {
            // Restarts a paused scene before drawing and resumes paused music after posting, which
            // is how a resumed thread continues; an unlockable surface skips the frame.
            if (currentPlayer.isPauseed())
                currentPlayer.start();

            Canvas canvas = surfaceHolder.lockCanvas();
            if (null == canvas) {
                return;
            }
            currentPlayer.drawScene(canvas, finishedPlayer);
            surfaceHolder.unlockCanvasAndPost(canvas);
            if (soundPlayer.isPaused()) {
                soundPlayer.resume();
            }
        }

        private void startAudio() {
            currentPlayer.start();
            File audioFile = getMusicFile();
            // Music starts only when nothing is playing, so later scenes keep the same looping
            // track.
            if (audioFile != null && !soundPlayer.isPlaying())
                soundPlayer.playFile(audioFile);
        }

        public void cleanup() {
            currentIndex = -1;

            if (currentPlayer != null) {
                // The scene's frontMoment is released first, then the scene itself, the queued
                // scene and the music; the progress handler is finally told to reset.
                if (currentPlayer.frontMoment != null) {
                    currentPlayer.frontMoment.release();
                    currentPlayer.frontMoment = null;
                }
                currentPlayer.release();
                currentPlayer = null;
            }

            if (nextPlayer != null) {
                nextPlayer.release();
                nextPlayer = null;
            }

            soundPlayer.stop();

            if (releaseAudio)
                soundPlayer.release();
            clearSurface();

            if (progressHandler != null) {
                android.os.Message msg = new android.os.Message();
                msg.arg1 = CommonConstants.RESET_TEMPLATE_PLAYER;
                progressHandler.sendMessage(msg);
            }
        }

        public void setState(ThreadMessage m) {
            threadMessage = m;
        }

        long lastFrameTime;

        /**
         * Each pass handles one state: pause, stop, waiting for a download, starting a built
         * scene, switching scenes, or drawing. The scene start and switch branches skip the pacing
         * with continue.
         */
        public void run() {
            while (true) {
                lastFrameTime = System.currentTimeMillis();

                if (threadMessage == ThreadMessage.kPause) {
                    if (currentPlayer != null) {
                        currentPlayer.pause();
                        soundPlayer.pause();
                        savedPlayer = currentPlayer;
                        savedNextPlayer = nextPlayer;
                    }
                    break;
                } else if (threadMessage == ThreadMessage.kStop) {
                    cleanup();
                    break;
                } else if (threadMessage == ThreadMessage.kWaiting) {
                    // Polls once a second until the awaited page is downloaded.
                    if (currentPage.getDownloader().hasDownload()) {
                        // A null currentPlayer means page 0 was missing: it is built here, then
                        // currentIndex is incremented and the page at that index is queued.
                        if (currentPlayer == null) {
                            currentPlayer = new SceneMoment(
                                    currentPage, pickScene(currentPage),
                                    hasIntroScene, null, activity, clipRect);
                            if (hasIntroScene)
                                hasIntroScene = false;
                            ++currentIndex;
                            // With no page left to queue, waiting ends and idle status is posted.
                            if (currentIndex >= pages.size()) {
                                threadMessage = ThreadMessage.kNone;
                                messageHandler
                                        .sendMessage(Message.obtain(
                                                messageHandler, 0, 2, 0));
                            } else {
                                currentPage = pages.get(currentIndex);
                                if (tryStartPage(currentPage)) {
                                    startAudio();
                                    threadMessage = ThreadMessage.kNone;
                                    messageHandler
                                            .sendMessage(Message.obtain(
                                                    messageHandler, 0, 2, 0));
                                } else
                                    threadMessage = ThreadMessage.kWaiting;
                            }
                        } else {
                            // currentPage is the page tryStartPage() waited for; once queued,
                            // scene and music start and idle is posted.
                            if (tryStartPage(currentPage)) {
                                startAudio();
                                threadMessage = ThreadMessage.kNone;
                                messageHandler.sendMessage(Message.obtain(
                                        messageHandler, 0, 2, 0));
                            } else
                                threadMessage = ThreadMessage.kWaiting;
                        }
                    } else {
                        try {
                            sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (currentPlayer != null
                        && !currentPlayer.hasStart()) {
                    // A scene built but not yet started is started through advance(), which first
                    // queues the following page.
                    advance();
                    continue;
                } else if (currentPlayer == null
                        || !currentPlayer.validate()) {
                    // With no scene yet, the first page is built, and a false return loops back
                    // into waiting. Otherwise the finished scene is swapped for the queued one. A
                    // null result ends the album; otherwise the next page is queued and
                    // currentIndex moves up by one.
                    if (currentPlayer == null)
                        if (!startFirstPage())
                            continue;
                        else
                            ;
                    else
                        rotatePlayers();

                    if (currentPlayer == null) {
                        finishPlayback();
                        break;
                    }

                    advance();
                    ++currentIndex;
                    continue;
                } else {
                    drawFrame();
                }

                // A pass that took 5 ms sleeps 15, capping the loop near 50 passes per second.
                long elapsedTime = System.currentTimeMillis() - lastFrameTime;
                if (elapsedTime < 20) {
                    try {
                        sleep(20 - elapsedTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Wraps one MediaPlayer; paused is tracked so drawFrame() can resume music after a pause.
     */
    private class SoundPlayer {
        private MediaPlayer mediaPlayer;
        private boolean paused = false;

        public SoundPlayer() {
            mediaPlayer = new MediaPlayer();
        }

        public void stop() {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        /**
         * Resets to idle, loads the file with looping on and prepares synchronously; exceptions
         * from these steps are only printed.
         */
        public void playFile(File audioFile) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setLooping(true);
                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.start();
            paused = false;
        }

        public void pause() {
            try {
                // paused is set only when pause() did not throw.
                mediaPlayer.pause();
                paused = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        public void resume() {
            paused = false;
            mediaPlayer.start();
        }

        public boolean isPaused() {
            return paused;
        }

        public void release() {
            mediaPlayer.release();
        }

        public boolean isPlaying() {
            return mediaPlayer.isPlaying();
        }
    }

    class PreloadThread extends Thread {
        SceneMoment player;

        PreloadThread(SceneMoment p) {
            player = p;
        }

        /**
         * Runs prepare() for a queued scene off the render thread.
         */
        public void run() {
            player.prepare();
        }
    }

    /**
     * kNone means rendering, kWaiting means polling for a page download, and kPause and kStop end
     * the loop.
     */
    enum ThreadMessage {
        kStop,
        kPause,
        kNone,
        kWaiting
    }

}
