/*
 * Downloads the files a template needs in sequence, reporting through a Handler. download picks
 * out the files not yet downloaded and starts the music first when it needs downloading. Each
 * finish callback then starts the next file until the list is exhausted, and at the end a
 * dismiss-cover message is posted and the finish listener is called. Progress is split into equal
 * shares of ViewDAlbumTemplateItem.MAX_PROGRESS, one share per pending download, and a failure
 * stops the chain with an error message.
 */
package cn.bridaren.shuidi.background.data.album_template.template.downloader;

import android.os.Handler;
import android.os.Message;

import cn.cydevex.netlib.DownloadTask;
import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.album.AlbumMusic;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.ui.widget.ViewDAlbumTemplateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于模板元素文件列表的下载
 * 
 */
public class TemplateDownloader implements IFile.FileDownloadListener,
		DownloadTask.ProgressListener, AlbumMusic.DownloadListener {
	public static interface OnDownloadFinishedListener {
		void onDownloadFinished();
	}

	/**
	 * Index into needDownloadedFiles of the file currently downloading; onFileDownloadFinish
	 * advances it.
	 */
	private int fileIndex = 0;

	public TemplateDownloader(DAlbumTemplate template, List<FileBase> files,
			AlbumMusic musicFile) {
		this.templateId = template.id;
		this.files = files;
		this.musicFile = musicFile;
		pBarHolder = new TDownloadHolder();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void separateNeedDownloadedFiles() {
		needDownloadedFiles.clear();
		for (FileBase file : files) {
			if (!file.hasDownloaded()) {
				needDownloadedFiles.add(file);
			}
		}
	}

	/**
	 * The music counts as one extra download when it still needs fetching, so it gets its own
	 * progress share.
	 */
	private void calculteNeedDownloadedFileCount() {
		if (musicFile.needDownload()) {
			needDownloadedFileCount = needDownloadedFiles.size() + 1;
		} else {
			needDownloadedFileCount = needDownloadedFiles.size();
		}
	}

	public void setOnDTemplateDownloadFinishedListener(
			OnDownloadFinishedListener listener) {
		finishListener = listener;
	}

	public void download() {
		fileIndex = 0;
		separateNeedDownloadedFiles();
		calculteNeedDownloadedFileCount();

		// Integer division drops the remainder, so with MAX_PROGRESS of 100 and three downloads
		// each share is 33 and the finished total reaches 99.
		perFileProgress = ViewDAlbumTemplateItem.MAX_PROGRESS
				/ needDownloadedFileCount;
		// Music goes first; onAlbumMusicDownloadFinish then starts the first file.
		if (musicFile.needDownload()) {
			musicFile.registerDownloadListener(this);
			musicFile.download();
		} else {
			FileBase first = needDownloadedFiles.get(0);
			first.setDownloadProgressListener(this);
			first.registerDownloadListener(this);
			first.download();
		}
	}

	/**
	 * Cancels each file in the pending list and the music, whichever one is currently running.
	 */
	public void cancel() {
		for (FileBase file : needDownloadedFiles) {
			if (file != null) {
				file.cancelDownload();
			}
		}

		if (musicFile != null) {
			musicFile.cancelDownload();
		}
	}

	private void sendPBarMessage(int progress) {
		Message msg = new Message();
		// arg1 is PBAR_MESSAGE for every message sent here; the kind is carried in
		// pBarHolder.type.
		msg.arg1 = TDownloadHolder.PBAR_MESSAGE;
		pBarHolder.type = TDownloadHolder.PBAR_MESSAGE;
		pBarHolder.templateId = this.templateId;
		pBarHolder.downloadBytes = progress;
		msg.obj = pBarHolder;
		handler.sendMessage(msg);
	}

	private void sendDismissCoverMessage() {
		Message msg = new Message();
		msg.arg1 = TDownloadHolder.PBAR_MESSAGE;
		pBarHolder.type = TDownloadHolder.DISMISS_COVER_MESSAGE;
		pBarHolder.templateId = this.templateId;
		msg.obj = pBarHolder;
		handler.sendMessage(msg);
	}

	private void sendDownloadErrorMessage() {
		Message msg = new Message();
		msg.arg1 = TDownloadHolder.PBAR_MESSAGE;
		pBarHolder.type = TDownloadHolder.ERROR_MESSAGE;
		pBarHolder.templateId = this.templateId;
		msg.obj = pBarHolder;
		handler.sendMessage(msg);
	}

	// 以下为网络数据监听

	@Override
	public void onFileDownloadFinish(IFile.FileType fileType, boolean res) {
		// The finished file is always needDownloadedFiles.get(fileIndex), because files start
		// strictly one after another.
		needDownloadedFiles.get(fileIndex).unregisterDownloadListener(this);

		if (res) {
			fileIndex++;
			// Adds the finished file's share so the next file's progress starts from there.
			hasFinishedFileProgress = hasFinishedFileProgress
					+ perFileProgress;
			if (fileIndex < needDownloadedFiles.size()) {
				FileBase currentFile = needDownloadedFiles.get(fileIndex);
				currentFile.registerDownloadListener(this);
				currentFile.setDownloadProgressListener(this);
				currentFile.download();
			} else {
				sendDismissCoverMessage();
				if (finishListener != null) {
					finishListener.onDownloadFinished();
				}
			}
		} else {
			// No further file is started after a failure, and the finish listener is not called.
			sendDownloadErrorMessage();
		}	
	}

	@Override
	public void onDownloadProgressUpdate(int totalBytes, int downloadBytes) {
		// The long cast keeps downloadBytes * perFileProgress from overflowing int; with 33 as the
		// share, 2,000,000 of 4,000,000 bytes adds 16 to the completed total.
		currentProgress = hasFinishedFileProgress
				+ (int) ((long) downloadBytes * perFileProgress / totalBytes);
		sendPBarMessage(currentProgress);
	}

	private int currentProgress;

	@Override
	public void onAlbumMusicDownloadProgressUpdate(int totalBytes,
			int downloadBytes) {
		currentProgress = hasFinishedFileProgress
				+ (int) ((long) downloadBytes * perFileProgress / totalBytes);
		sendPBarMessage(currentProgress);
	}

	@Override
	public void onAlbumMusicDownloadFinish(boolean res) {
		// Sets rather than adds, which is right only because music is always the first download.
		// A failed music download stops the chain, as a failed file does.
		if (!res) {
			sendDownloadErrorMessage();
			return;
		}
		hasFinishedFileProgress = perFileProgress;	
		// A count of 1 means the music was the only pending download, so the template is complete.
		if (needDownloadedFileCount == 1) {
			sendDismissCoverMessage();
			if (finishListener != null) {
				finishListener.onDownloadFinished();
			}
		} else {
			FileBase first = needDownloadedFiles.get(0);
			first.setDownloadProgressListener(this);
			first.registerDownloadListener(this);
			first.download();
		}
	}

	private OnDownloadFinishedListener finishListener;

	private int templateId;
	private List<FileBase> files;
	private List<FileBase> needDownloadedFiles = new ArrayList<FileBase>();

	private AlbumMusic musicFile;

	private Handler handler;

	private TDownloadHolder pBarHolder;

	private int needDownloadedFileCount;
	private int perFileProgress;
	private int hasFinishedFileProgress;
}
