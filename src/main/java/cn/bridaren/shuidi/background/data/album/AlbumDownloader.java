/*
 * Downloads an album's images one at a time and then its music, and reports combined progress and
 * one finish result to an album prepare-play listener. doDownload walks the images from the ready
 * count and stops at the first one whose download starts; onFileDownloadFinish resumes the walk.
 * When every image is ready, the music download runs and its callbacks finish the report. cancel
 * drops the listener and unregisters this object, but keeps the ready count, so a later download
 * call resumes from there.
 */
package cn.bridaren.shuidi.background.data.album;

import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.base.file.IFile;

import java.util.ArrayList;

public class AlbumDownloader implements IFile.FileDownloadListener, AlbumMusic.DownloadListener {
    final private ArrayList<IFile> _images = new ArrayList<IFile>();
    private IFile _downloadingImage;
    /**
     * Index of the first image not yet confirmed ready; every image before it has a path.
     */
    private int _readyImageCount;
    private final AlbumMusic _music;

    /**
     * Copies the elements into this object's own list, so later changes to the caller's list don't
     * alter the download order.
     */
    public AlbumDownloader(ArrayList<IFile> images, AlbumMusic music) {
        for (IFile image : images) {
            _images.add(image);
        }
        _music = music;
    }

    /**
     * True only when every image has a path and the music is absent or needs no download; a
     * download in progress does not count.
     */
    public boolean isDownloadFinish() {
        for (IFile image : _images)
          if(image.path() == null)
              return false;
        return _music == null || !_music.needDownload();
    }

    public void download(IAlbum.AlbumPreparePlayListener listener) {
        _preparePlaylistener = listener;
        // While an image download is pending, a second call only replaces the listener, and the
        // running chain then reports to the new one.
        if(_downloadingImage == null)
         doDownload();
    }

    public void cancel() {
        _preparePlaylistener = null;
        if(_downloadingImage != null) {
            _downloadingImage.unregisterDownloadListener(this);
            _downloadingImage = null;
        }
        if (_music != null) {
            _music.unregisterDownloadListener(this);
        }
    }

    private IAlbum.AlbumPreparePlayListener _preparePlaylistener;

    private void notifyAlbumPrepareProgress(int progress) {
        LogEx.i("progress: " + progress);
        if (_preparePlaylistener != null)
            _preparePlaylistener.albumPreparePlayProgressUpdate(progress);
    }

    private void notifyAlbumPreparePlayFinish(boolean res) {
        if (_preparePlaylistener != null)
            _preparePlaylistener.albumPreparePlayFinish(res);
    }

    private void doDownload() {
        while (_readyImageCount < _images.size()) {
            IFile image = _images.get(_readyImageCount);
            if (image.path() != null) {
                _readyImageCount++;
            } else if (!image.download()) {
                notifyAlbumPreparePlayFinish(false);
                return;
            } else {
                _downloadingImage = image;
                image.registerDownloadListener(this);
                break;
            }
        }
        // Images fill 0 to 80 of the progress: with 3 of 5 images ready, 3 * 80 / 5 = 48. An empty
        // list skips this step, which avoids dividing by zero.
        if(!_images.isEmpty())
            notifyAlbumPrepareProgress(_readyImageCount * 80 / _images.size());
        // 图片下载完成，再下载音乐
        if(_downloadingImage == null){
            if (_music != null && _music.needDownload()) {
                _music.download();
                _music.registerDownloadListener(this);
            }
            else{
                notifyAlbumPreparePlayFinish(true);
            }
        }
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType fileType, boolean succ) {
        // A failed image ends the whole preparation, while a success moves the walk on to the next
        // image.
        _downloadingImage.unregisterDownloadListener(this);
        _downloadingImage = null;
        if (!succ) {
            notifyAlbumPreparePlayFinish(succ);
        } else {
            doDownload();
        }
    }

    @Override
    public void onAlbumMusicDownloadProgressUpdate(int totalBytes, int downloadBytes) {
        if(totalBytes > 0 && downloadBytes > 0){
            // Music fills 80 to 100: 512 of 1024 bytes gives 80 + 20 * 512 / 1024 = 90. Zero
            // counts are ignored, so totalBytes is never a zero divisor.
            notifyAlbumPrepareProgress(80 + 20 * downloadBytes/totalBytes);
        }
    }

    @Override
    public void onAlbumMusicDownloadFinish(boolean res) {
        _music.unregisterDownloadListener(this);
        notifyAlbumPreparePlayFinish(res);
    }
}
