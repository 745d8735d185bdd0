/*
 * Plays an album as a timed slideshow with looping background music. play first checks that the
 * album's music is available; if not, it downloads it and calls play again on success. Otherwise
 * it starts the frame downloads and a PlayThread that draws the current Moment to the surface
 * about every 20 ms, prepares the next Moment on a PrepareThread, and polls while a frame is still
 * downloading. The caller steers the worker only through the thread's state field, set by pause
 * and stopPlayThread. pause leaves the current and next Moment in savedPlayThread and
 * savedPrepareThread, so the next PlayThread continues with them. Loading changes reach the status
 * listener through a Handler, and the end of the album reaches the end listener via runOnUiThread.
 */
package cn.bridaren.shuidi.ui.data.player.originalPlayer;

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

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.album.AlbumAllFrameDownloader;
import cn.bridaren.shuidi.background.data.album.AlbumMusic;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.album.IAlbumFrame;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Player implements AlbumMusic.DownloadListener {
	public interface PlayEndListener {
		public void onPlayEnd();
	}

	public interface PlayStatusListener {
		/**
		 * 播放状态时要调用
		 * 
		 * @param downloading
		 *            表示是否正在下载资源
		 * @param error
		 *            提示消息
		 */
		public void onStatus(boolean downloading, String error);

	}

	/**
	 * Wraps one MediaPlayer. paused records an explicit pause, separate from
	 * MediaPlayer.isPlaying, so renderFrame knows to resume the music.
	 */
	private class SoundPlayer {
		private MediaPlayer mediaPlayer;
		private boolean paused = false;

		public SoundPlayer() {
			super();
			mediaPlayer = new MediaPlayer();
		}

		public void stop() {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}

		public void playFile(File file) {
			try {
				// Stops and resets before setting the new source, so this can be called whether or
				// not music is already playing. Errors from setDataSource or prepare are only
				// printed and start still runs. The track loops until stop.
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.setLooping(true);
				mediaPlayer.setDataSource(file.getAbsolutePath());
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
			mediaPlayer.pause();
			paused = true;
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

	class PlayThread extends Thread {
		/**
		 * currentPhoto is drawn on each tick, nextPhoto is being prepared to follow it, and
		 * currentItem is the frame whose download the kWaiting state polls.
		 */
		private Moment currentPhoto = null; // 播放中
		private Moment nextPhoto = null; // 下一张
		private IAlbumFrame currentItem = null;

		private ThreadMessage state = ThreadMessage.kNone;
		long startTime;

		PlayThread() {
			// Picks up the moments saved by a paused thread, so play after pause continues where
			// it stopped; after reset or stop these are null and play begins at the first frame.
			currentPhoto = savedPlayThread;
			nextPhoto = savedPrepareThread;
		}

		private void advance() {
			// On the last frame there is no successor, so the current Moment and the music start
			// directly. Otherwise they start only if the next frame is ready; if not, tryStart has
			// switched to kWaiting, which calls loadSound later.
			if (currentIndex + 1 >= items.size()) {
				nextPhoto = null;
				loadSound(); // 这里直接加载声音
			} else {
				currentItem = items.get(currentIndex + 1);

				if (tryStart(currentItem)) {
					loadSound();
				}
			}
		}

		// 如果item准备好返回true， 否则返回false
		private boolean tryStart(IAlbumFrame item) {
			// An undownloaded frame posts a loading message and asks the loader to download again.
			// A ready frame gets a Moment created with currentPhoto as its second argument, and
			// that Moment is prepared on its own thread if it needs it.
			boolean ret = true;
			if (!item.getDownloader().hasDownload()) {
				state = ThreadMessage.kWaiting;
				handler.sendMessage(Message.obtain(handler, 0, MSG_LOADING, 0));
				if (loader != null) {
					loader.doDownload();
				}
				ret = false;
			} else {
				nextPhoto = Moment.create(item, currentPhoto);
				if (nextPhoto.needPrepare())
					new PrepareThread(nextPhoto).start();
			}
			return ret;
		}

		private void swapPhotos() {
			// Releases only the moment the current one holds as frontMoment. The outgoing current
			// Moment is not released here, since it was passed to Moment.create for nextPhoto. If
			// nextPhoto is null (no following frame), currentPhoto becomes null and run ends
			// playback.
			if (currentPhoto.frontMoment != null) {
				currentPhoto.frontMoment.release();
				currentPhoto.frontMoment = null;
			}
			currentPhoto = nextPhoto;
			nextPhoto = null;
		}

		private boolean startFirst() {
			// The first photo
			currentIndex = 0;
			currentItem = items.get(currentIndex);
			boolean ret = true;
			// Unlike tryStart, this does not trigger the loader. It prepares the Moment inline
			// because nothing is on screen yet to cover the delay.
			if (!currentItem.getDownloader().hasDownload()) {
				state = ThreadMessage.kWaiting;
				handler.sendMessage(Message.obtain(handler, 0, MSG_LOADING, 0));
				ret = false;
			} else {
				currentPhoto = Moment.create(currentItem, null);

				if (currentPhoto.needPrepare())
					currentPhoto.prepare();
			}
			return ret;
		}

		private void finishPlay() {
			// Ending case
			soundPlayer.stop();
			clearSurface();
			currentIndex = -1;
			// Clearing the saved moments makes a later play start from the first frame. playThread
			// is cleared on the UI thread, so isPlaying stays true until the end has been
			// reported.
			savedPlayThread = null;
			savedPrepareThread = null;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					playEndListener.onPlayEnd();
					playThread = null;
				}
			});
		}

		private void renderFrame() {
			// Music resumes only after a frame is actually posted, so after a pause the picture
			// and sound restart together.
			if (currentPhoto.isPauseed())
				currentPhoto.start();
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				currentPhoto.draw(canvas, surfaceHolder.getSurfaceFrame());

				surfaceHolder.unlockCanvasAndPost(canvas);
				if (soundPlayer.isPaused()) // 声音暂停了就启动一下
					soundPlayer.resume();
			}
		}

		private void loadSound() {
			// Starts the current Moment's clock. Music starts only if the file exists and the
			// MediaPlayer is not already playing, so calls made for later frames keep one
			// continuous loop.
			currentPhoto.start();
			int albumId = album.getMusicId();
			File file = ShuiDi.instance().getAlbumMusicManager().musicWithID(albumId).musicFile();
			if (null != file && !soundPlayer.isPlaying()) {
				soundPlayer.playFile(file);
			}
		}

		public void setMessage(ThreadMessage msg) {
			state = msg;
		}

		@Override
		public void run() {
			// State machine polled once per pass. kPause saves the moments and returns, skipping
			// the cleanup below so they survive. kStop breaks out to that cleanup. kWaiting polls
			// a download each second. kNone draws. Each pass is padded to 20 ms; for example, a
			// pass taking 5 ms then sleeps 15.
			while (true) {
				startTime = System.currentTimeMillis();

				if (state == ThreadMessage.kPause) {
					if (currentPhoto != null) {
						currentPhoto.pause();
						soundPlayer.pause();
						// Save thread state for resuming
						savedPlayThread = currentPhoto;
						savedPrepareThread = nextPhoto;
					}
					return;
				} else if (state == ThreadMessage.kStop) {
					break;
				} else if (state == ThreadMessage.kWaiting) {
					boolean continuePlay = false;
					if (currentItem.getDownloader().hasDownload()) {
						// A null currentPhoto means the very first frame was the one waiting, so
						// it is created here and then the frame after it is tried, as advance
						// would.
						if (currentPhoto == null) {
							currentPhoto = Moment.create(currentItem, null);
							if (currentPhoto.needPrepare())
								currentPhoto.prepare();
							int nextIndex = currentIndex + 1;
							// For example, a one-frame album gives nextIndex 1 >= size 1, so it
							// goes straight back to kNone with no following Moment.
							if (nextIndex >= items.size()) {
								state = ThreadMessage.kNone;
								handler.sendMessage(Message.obtain(handler, 0,
										MSG_DONE, 0));
							} else {
								currentItem = items.get(nextIndex);
								if (tryStart(currentItem)) {
									loadSound();
									continuePlay = true;
								}
								if (continuePlay) {
									state = ThreadMessage.kNone;
									handler.sendMessage(Message.obtain(handler,
											0, MSG_DONE, 0));
								} else {
									state = ThreadMessage.kWaiting;
								}
							}
						} else {
							if (tryStart(currentItem)) {
								loadSound();
								continuePlay = true;
							}
							if (continuePlay) {
								state = ThreadMessage.kNone;
								handler.sendMessage(Message.obtain(handler, 0,
										MSG_DONE, 0));
							} else {
								state = ThreadMessage.kWaiting;
							}
						}
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else { // kNone
					// A Moment that has not started still needs its successor set up; advance does
					// that and starts it.
					if (currentPhoto != null && !currentPhoto.hasStart()) {
						advance();
						continue;
					}
					// No Moment yet, or validate returning false, moves on to the next index.
					if (currentPhoto == null || !currentPhoto.validate()) {
						// Ready for playing a new photo
						currentIndex++;
						if (currentPhoto == null) {
							if (!startFirst())
								continue;
						} else {
							swapPhotos();
						}
						// After swapPhotos, a null currentPhoto means there was no following
						// frame, so the album is over.
						if (currentPhoto == null) {
							finishPlay();
							return;
						} else {
							advance();
							continue;
						}
					}
					renderFrame();
				}
				long elapsed = System.currentTimeMillis() - startTime;
				if (elapsed < 20)
					try {
						Thread.sleep(20 - elapsed);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
			// Reached only through kStop. The MediaPlayer is released only when Player.release set
			// stopped, so a plain stopPlayThread keeps it for a later play.
			currentIndex = -1;
			if (currentPhoto != null) {
				if (currentPhoto.frontMoment != null) {
					currentPhoto.frontMoment.release();
					currentPhoto.frontMoment = null;
				}
				currentPhoto.release();
				currentPhoto = null;
			}
			if (nextPhoto != null) {
				nextPhoto.release();
				nextPhoto = null;
			}
			soundPlayer.stop();
			if (stopped)
				soundPlayer.release();
			clearSurface();
		}
	}

	class PrepareThread extends Thread {
		Moment photo;

		PrepareThread(Moment photo) {
			this.photo = photo;
		}

		@Override
		public void run() {
			photo.prepare();
		}
	}

	enum ThreadMessage {
		kStop, kPause, kNone, kWaiting
	}

	private final long frameIntervalMs = 1000;
	/**
	 * Static, and overwritten by the activity from the screen size; the default is 16:9.
	 */
	public static float scaleRatio = 16 / 9f;

	/**
	 * These codes travel in Message.arg1, not in what.
	 */
	private final int MSG_LOADING = 1;
	private final int MSG_DONE = 2;

	/**
	 * -1 while nothing is playing; finishPlay and the stop cleanup both set it back.
	 */
	private int currentIndex = -1;
	private SoundPlayer soundPlayer;

	private Activity activity;
	private SurfaceHolder surfaceHolder;
	private IAlbum album;
	private ArrayList<IAlbumFrame> items;
	private PlayThread playThread;
	private PlayEndListener playEndListener;
	private PlayStatusListener statusListener;
	/**
	 * Set by release; it decides whether the thread's cleanup also releases the MediaPlayer.
	 */
	private boolean stopped;

	private AlbumAllFrameDownloader<Player> loader;

	/**
	 * Written when a thread pauses, read by the next PlayThread constructor, and cleared by reset,
	 * stopPlayThread and finishPlay.
	 */
	private Moment savedPlayThread = null;
	private Moment savedPrepareThread = null;

	// 处理线程的加载状态消息
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// MSG_LOADING reports downloading; any other code, including MSG_DONE, reports not
			// downloading, with no message.
			if (msg.arg1 == MSG_LOADING) {
				if (statusListener != null) {
					statusListener.onStatus(true, null);
				}
			} else if (statusListener != null) {
				statusListener.onStatus(false, null);
			}

		}

	};

	public Player(Activity ac, SurfaceHolder sf, IAlbum album) {
		this.activity = ac;
		this.surfaceHolder = sf;
		this.album = album;
		items = album.frames();
		soundPlayer = new SoundPlayer();
	}

	/**
	 * Returns true when the music manager has no music for the album or that music needs a download; play
	 * then downloads instead of starting.
	 */
	private boolean isCurrentItemMissing() {
		int albumId = album.getMusicId();
		AlbumMusic ai = ShuiDi.instance().getAlbumMusicManager().musicWithID(albumId);
		if (null == ai || ai.needDownload()) {
			return true;
		} else {
			return false;
		}
	}

	private void downloadCurrent() {
		showLoading();
		startDownload();
	}

	private void startDownload() {
		// With no music entry, failure is reported at once. Otherwise this Player registers as
		// listener, so a successful download calls play again.
		AlbumMusic item = ShuiDi.instance().getAlbumMusicManager()
				.musicWithID(album.getMusicId());
		if (item == null) {
			if (statusListener != null)
				notifyDownloadFail();
			return;
		}
		item.registerDownloadListener(this);
		item.download();
	}

	private void showLoading() {
		if (null != statusListener)
			statusListener.onStatus(true, "正在下载播放素材");
	}

	/**
	 * 显示下载失败
	 */
	private String errorText = "down fail";

	public void notifyDownloadFail() {
		statusListener.onStatus(false, errorText);
	}

	/**
	 * On success play is called again; a failure is logged and reported to the status listener.
	 */
	@Override
	public void onAlbumMusicDownloadFinish(boolean success) {
		// The failure path posts to the handler, so the listener runs on the handler's thread
		// rather than the download callback's.
		if (success) {
			handler.sendMessage(Message.obtain(handler, 0, MSG_DONE, 0));
			play();
		} else {
			Log.e("TEST", "音乐下载出错!");
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (statusListener != null)
						notifyDownloadFail();
				}
			});
		}
	}

	@Override
	public void onAlbumMusicDownloadProgressUpdate(int progress, int current) {

	}

	private void clearSurface() {
		// Fills the whole frame black. lockCanvas returns null when the surface is unavailable,
		// and then nothing is drawn.
		Rect rect = surfaceHolder.getSurfaceFrame();
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas != null) {
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			canvas.drawRect(rect, p);
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	public void reset() {
		// Reloads the frames and forgets saved moments, so the next play starts from the first
		// frame.
		items = album.frames();
		savedPlayThread = null;
		savedPrepareThread = null;
	}

	public void setStatusListener(PlayStatusListener listener) {
		this.statusListener = listener;
	}

	public void setPlayEndListener(PlayEndListener listener) {
		playEndListener = listener;
	}

	public void setMute(boolean mute) {
		// Changes the system-wide music stream, which is why release unmutes it.
		AudioManager manager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		manager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
	}

	public boolean isPlaying() {
		// True from when play starts a thread until pause, stop or the end of the album clears
		// playThread.
		return (playThread != null);
	}

	public void play() {
		if (isCurrentItemMissing()) {
			downloadCurrent();// 还缺少播放元素
		} else {
			// 我要播放
			if (loader == null)
				loader = new AlbumAllFrameDownloader<Player>(items, this);
			loader.doDownload();
			if (playThread == null) {
				playThread = new PlayThread();
				playThread.start();
			}
		}
	}

	public void pause() {
		if (playThread != null) {
			// The thread sees kPause on its next pass and exits. Clearing playThread right away
			// lets a following play start a new thread, which picks up the saved moments.
			playThread.setMessage(ThreadMessage.kPause);
			playThread = null;
		}
	}

	public void stopPlayThread() {
		if (playThread != null) {
			// Saved moments are dropped before kStop is sent, so nothing resumes; the thread's
			// cleanup releases the moments it holds.
			savedPlayThread = null;
			savedPrepareThread = null;
			playThread.setMessage(ThreadMessage.kStop);
			playThread = null;
		}
		if (loader != null)
			loader.cancleDownload();
	}

	public void release() {
		// With no thread running, no cleanup will run, so the paused moments and the MediaPlayer
		// are released here. With a running thread, stopped makes its cleanup release the
		// MediaPlayer. A second call skips this because stopped is already true.
		if (playThread == null && !stopped)
			releaseIdle();
		stopped = true;
		stopPlayThread();
		setMute(false);
	}

	private void releaseIdle() {
		if (savedPlayThread != null) {
			// The saved current Moment's overlay is released as well, as swapPhotos would.
			if (savedPlayThread.frontMoment != null) {
				savedPlayThread.frontMoment.release();
				savedPlayThread.frontMoment = null;
			}
			savedPlayThread.release();
			savedPlayThread = null;
		}
		if (savedPrepareThread != null) {
			savedPrepareThread.release();
			savedPrepareThread = null;
		}
		soundPlayer.release();
	}

	public int getPlayIndex() {
		// Returns -1 when idle.
		return currentIndex;
	}

}
