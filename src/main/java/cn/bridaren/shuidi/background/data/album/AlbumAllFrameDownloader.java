/*
 * Downloads a player's frames one at a time, in order, and acts as each frame downloader's
 * completion callback. doDownload skips frames that are already downloaded and starts the next
 * one. A successful callback advances the count and continues. A failure is reported only when the
 * player's play index equals the last ready frame, and because the count does not advance, a later
 * doDownload retries the same frame.
 */
package cn.bridaren.shuidi.background.data.album;

import cn.bridaren.shuidi.ui.data.player.originalPlayer.Player;
import cn.bridaren.shuidi.ui.data.player.templatePlayer.TemplatePlayer;

import java.util.ArrayList;

public class AlbumAllFrameDownloader<T> implements IAlbumFrame.OneFrameDownloadFinishied {
	private final ArrayList<IAlbumFrame> _frames = new ArrayList<IAlbumFrame>();
	private IAlbumFrame _downloadingFrame;
	private T player;
	/**
	 * The index of the next frame to fetch, which is also the number of frames ready.
	 */
	private int _readyFrameCount;

	public AlbumAllFrameDownloader(ArrayList<IAlbumFrame> frames, T player) {
		for (IAlbumFrame f : frames) {
			_frames.add(f);
		}
		this.player = player;
	}

	public void doDownload() {
		while (_readyFrameCount < _frames.size()) {
			IAlbumFrame f = _frames.get(_readyFrameCount);
			if (f.getDownloader().hasDownload()) {
				_readyFrameCount++;
			} else {
				f.getDownloader().download(this);
				_downloadingFrame = f;
				break;
			}
		}
	}

	public void cancleDownload() {
		if (_downloadingFrame != null) {
			_downloadingFrame.getDownloader().cancel();
			_downloadingFrame = null;
		}
	}

	@Override
	public void oneFrameDownloadFinishen(boolean success) {
		if (success) {
			_readyFrameCount++;
			doDownload();
		} else {
			// Only the two known player types are told of failures; any other T gets no notice.
			if (player instanceof Player) {
				if (((Player) player).getPlayIndex() == _readyFrameCount - 1) {
					((Player)player).notifyDownloadFail();
				}
			} else if (player instanceof TemplatePlayer) {
				if (((TemplatePlayer) player).getPlayIndex() == _readyFrameCount - 1) {
					((TemplatePlayer) player).notifyDownloadFail();
				}
			}
		}
	}
}
