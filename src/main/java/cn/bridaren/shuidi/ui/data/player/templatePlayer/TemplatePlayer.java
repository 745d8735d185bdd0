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
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.bg.data.album.Album;
import cn.bridaren.shuidi.bg.data.album.Album2;
import cn.bridaren.shuidi.bg.data.album.AlbumItem;
import cn.bridaren.shuidi.bg.data.album.ItemLoader;
import cn.bridaren.shuidi.bg.data.album.MediaItem;
import cn.bridaren.shuidi.bg.data.album_template.template.download.TemplateMessage;
import cn.bridaren.shuidi.bg.data.album_template.template.download.TemplateTask;
import cn.bridaren.shuidi.bg.data.album_template.template.data_structure.AlbumTemplate;
import cn.bridaren.shuidi.bg.data.album_template.template.data_structure.Scene;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TemplatePlayer implements AlbumItem.DownloadListener {
    private Activity activity;
    private ArrayList<MediaItem> pages;
    private SurfaceHolder surfaceHolder;

    private Album2 album;

    private Handler progressHandler;

    private int currentIndex = -1;
    private ScenePlayer savedPlayer = null;
    private ScenePlayer savedNextPlayer = null;
    private boolean releaseAudio = false;

    private AlbumItem downloadTask;

    private StatusListener statusListener;

    private final long pageDuration = 1000;
    private Rect clipRect = null;

    public static float defaultAspect = 16.0f / 9.0f;

    private ItemLoader pageLoader;

    private TemplateTask templateCache;

    private SoundPlayer soundPlayer;
    private AlbumTemplate templateData;
    private PlayFinishListener finishListener;
    private ThreadMessage threadMessage;
    private PlayThread playThread;
    private boolean hasIntroScene = true;
	private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                switch (((TemplateMessage) msg.obj).type) {
                    case 2:
                        if (statusListener != null) {
                            statusListener.onStatusChanged(false, null);
                        }

                        play();
                        break;
                    case 3:
                        if (statusListener != null) {
                            statusListener.onStatusChanged(false, ShuiDi.getApplication()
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
                          Album2 album) {
        this.activity = activity;
        this.surfaceHolder = surfaceHolder;
        this.album = album;
        templateData = album.getTemplate();
        pages = album.getItems();
        soundPlayer = new SoundPlayer();
        hasIntroScene = templateData == null ? false
                : templateData.introScene == null ? false
                : true;
    }

    private void initLoaders() {
        int albumId = album.getId();

        downloadTask = ShuiDi.getManager().getNotifier()
                .getTask(albumId);

        if (pageLoader == null) {
            pageLoader = new ItemLoader<MediaItem>(pages, this);
        }

        if (templateCache == null)
            templateCache = templateData.getTask();
    }

    private boolean isReady() {
        return isTemplateReady() && (isMaterialReady());
    }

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
        return !downloadTask.needsDownload();
    }

    private boolean isTemplateReady() {
    	return templateData.isLoaded();
    }

    private void startTemplateLoad() {
        templateData.setHandler(messageHandler);
    	templateData.load();
    }

    private void startMaterialDownload() {
        AlbumItem downloader = ShuiDi.getApplication().getAlbumStore()
                .getDownloader(album.getId());
        downloader.setListener(this);
        downloader.start();
    }

    private void showDownloadingHint() {
        if (statusListener != null) {
            statusListener.onStatusChanged(true, ShuiDi.getApplication()
                    .getString(R.string.downloading_play_material));
        }
    }

    private File getMusicFile() {
        int albumId = album.getId();
        return ShuiDi.getApplication().getAlbumStore()
                .getMusicFile(albumId);
    }

    private void clearSurface() {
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
    public void onProgress(int progress, int total) {

    }

    public void setClipRect(Rect rt) {
        clipRect = rt;
    }

    public void setProgressHandler(Handler handler) {
        if (progressHandler == null)
            progressHandler = handler;
    }

    public void setAlbum(Album album) {

        this.album = album;
        templateData = album.getTemplate();
        pages = album.getItems();
        pageLoader = null;
        hasIntroScene = album.getTemplate().introScene != null;

        if (pageLoader != null) {
            messageHandler.sendMessage(Message.obtain(messageHandler, 0, 2,
                    0));
            pageLoader.stop();
        }
        if (downloadTask != null) {
            messageHandler.sendMessage(Message.obtain(messageHandler, 0, 2,
                    0));
            downloadTask.cancel();
        }
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void setFinishListener(PlayFinishListener listener) {
        this.finishListener = listener;
    }

    public void refreshPages() {
        this.pages = album.getItems();
        savedPlayer = null;
        savedNextPlayer = null;
    }

    public void setMuted(boolean muted) {
        AudioManager mgr = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        mgr.setStreamMute(AudioManager.STREAM_MUSIC, muted);
    }

    public void stop(boolean freeResource) {
        releaseAudio = freeResource;
        if (playThread != null) {
            savedPlayer = null;
            savedNextPlayer = null;
            if (threadMessage == ThreadMessage.kNone
                    || threadMessage == ThreadMessage.kWaiting) {
                playThread.setState(ThreadMessage.kStop);
            } else if (threadMessage == ThreadMessage.kPause) {
                playThread.cleanup();
            }
        }
        playThread = null;

        if (pageLoader != null)
            pageLoader.stop();
        if (downloadTask != null)
            downloadTask.cancel();
        if (templateCache != null)
            templateCache.cancel();

        setMuted(false);
    }

    public boolean isPlaying() {
        return (playThread != null && threadMessage != ThreadMessage.kPause);
    }

    @Override
    public void onDownloadResult(boolean result) {
    	//get notice that music download finished.
    	//we try start player again
        if (result) {
            if (this.isTemplateReady()) {
                messageHandler.sendMessage(Message.obtain(messageHandler, 0, 2,
                        0));
                play();
            } else {
                startTemplateLoad();
            }
        } else {
            Log.e("TEST", "音乐下载出错!");
        }
    }

    public boolean isPaused() {
        return (playThread != null && threadMessage == ThreadMessage.kPause);
    }

    public void play() {
        initLoaders();
        if (!isReady()) {
            ensureDownloaded();
        } else {
            pageLoader.start();
            playThread = null;
            playThread = new PlayThread();
            playThread.start();
        }
    }

    public void pause() {
        if (playThread != null) {
            playThread.setState(ThreadMessage.kPause);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void reportFailure() {
        statusListener.onStatusChanged(false, downFailMessage);
    }

    private String downFailMessage = "down fail";

    public interface StatusListener {
        void onStatusChanged(boolean running, String text);
    }

    public interface PlayFinishListener {
        void onPlayFinished();
    }

    class PlayThread extends Thread {
        private MediaItem currentPage = null;

        private ScenePlayer currentPlayer = null;
        private ScenePlayer finishedPlayer = null;
        private ScenePlayer nextPlayer = null;

        PlayThread() {
            threadMessage = ThreadMessage.kNone;

            currentPlayer = savedPlayer;
            nextPlayer = savedNextPlayer;
        }

        private Scene pickScene(MediaItem mItem) {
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

                int sceneIndex = i % templateData.scenes.size();
                scene = templateData.scenes.get(sceneIndex);
				if (i == pages.size() - 1) {
					if (scene.height != mItem.getPhotoPaths().size()) {
						for (Scene item : templateData.scenes) {
							if (item.height == mItem.getPhotoPaths().size()) {
								scene = item;
								break;
							}
						}
					}
				}
            } else {
                scene = templateData.introScene;
            }
            return scene;
        }

        private boolean tryStartPage(MediaItem item) {
            if (item.getStatus().isReady()) {
                nextPlayer = new ScenePlayer(item,
                        pickScene(item), hasIntroScene, currentPlayer, activity,
                        clipRect);
                if (nextPlayer.needsPreload())
                    (new PreloadThread(nextPlayer)).start();
                return true;
            } else {
                threadMessage = ThreadMessage.kWaiting;
                messageHandler.sendMessage(Message.obtain(messageHandler, 0,
                        1, 0));
                if (pageLoader != null)
                    pageLoader.start();
            }
            return false;
        }

        private boolean startFirstPage() {
            currentPage = pages.get(0);
            if (!currentPage.getStatus().isReady()) {
                threadMessage = ThreadMessage.kWaiting;
                messageHandler.sendMessage(Message.obtain(messageHandler, 0,
                        1, 0));
                if (pageLoader != null)
                    pageLoader.start();

                return false;
            } else {
                currentPlayer = new ScenePlayer(currentPage,
                        pickScene(currentPage), hasIntroScene, null, activity,
                        clipRect);
                hasIntroScene = hasIntroScene ? false : hasIntroScene;
                boolean ret = currentPlayer.needsPreload();
                if (ret)
                    currentPlayer.preload();
            }
            return true;
        }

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

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishListener.onPlayFinished();
                    playThread = null;
                }
            });
        }

        private void drawFrame() {
            if (currentPlayer.isPaused())
                currentPlayer.start();

            Canvas canvas = surfaceHolder.lockCanvas();
            if (null == canvas) {
                return;
            }
            currentPlayer.draw(canvas, finishedPlayer);
            surfaceHolder.unlockCanvasAndPost(canvas);
            if (soundPlayer.isPaused()) {
                soundPlayer.resume();
            }
        }

        private void startAudio() {
            currentPlayer.start();
            File audioFile = getMusicFile();
            if (audioFile != null && !soundPlayer.isPlaying())
                soundPlayer.playFile(audioFile);
        }

        public void cleanup() {
            currentIndex = -1;

            if (currentPlayer != null) {
                if (currentPlayer.previousPlayer != null) {
                    currentPlayer.previousPlayer.release();
                    currentPlayer.previousPlayer = null;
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
                msg.arg1 = 123;
                progressHandler.sendMessage(msg);
            }
        }

        public void setState(ThreadMessage m) {
            threadMessage = m;
        }

        long lastFrameTime;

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
                    if (currentPage.getStatus().isReady()) {
                        if (currentPlayer == null) {
                            currentPlayer = new ScenePlayer(
                                    currentPage, pickScene(currentPage),
                                    hasIntroScene, null, activity, clipRect);
                            if (hasIntroScene)
                                hasIntroScene = false;
                            ++currentIndex;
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
                        && !currentPlayer.isStarted()) {
                    advance();
                    continue;
                } else if (currentPlayer == null
                        || !currentPlayer.isRunning()) {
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
        ScenePlayer player;

        PreloadThread(ScenePlayer p) {
            player = p;
        }

        public void run() {
            player.preload();
        }
    }

    enum ThreadMessage {
        kStop,
        kPause,
        kNone,
        kWaiting
    }

}
