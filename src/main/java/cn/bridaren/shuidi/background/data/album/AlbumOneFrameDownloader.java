/*
 * Downloads the images of one album frame in list order, one at a time, and reports a single
 * success or failure to a OneFrameDownloadFinishied callback. doDownload skips images that already
 * have a path, starts the next missing one and waits for onFileDownloadFinish to continue.
 * _readyImageCount marks how far down the list the work has got.
 */
package cn.bridaren.shuidi.background.data.album;

import cn.bridaren.shuidi.background.base.file.IFile;

import java.util.ArrayList;

public class AlbumOneFrameDownloader implements IFile.FileDownloadListener {
    private IAlbumFrame.OneFrameDownloadFinishied _oneFrameDownloadFinishied;
    private final ArrayList<IFile> _images = new ArrayList<IFile>();
    private int _readyImageCount;
    private IFile _downloadingImage;

    /**
     * Copies the list, so later changes to the caller's list do not affect this downloader.
     */
    public AlbumOneFrameDownloader(ArrayList<IFile> images){
        for(IFile img : images)
            _images.add(img);
    }

    /**
     * An image counts as downloaded when its path is non-null.
     */
    public boolean hasDownload(){
        for(IFile file : _images){
            if(file.path() == null)
                return false;
        }
        return true;
    }

    /**
     * Replaces any previous callback. If an image is already downloading, the running chain
     * reports to the new callback.
     */
    public void download(IAlbumFrame.OneFrameDownloadFinishied onePageDownloadFinishied) {
        _oneFrameDownloadFinishied = onePageDownloadFinishied;

        if(_downloadingImage == null)
            doDownload();
    }

    public void cancel(){
        if(_oneFrameDownloadFinishied != null)
            _oneFrameDownloadFinishied = null;

        if(_downloadingImage != null){
            _downloadingImage.unregisterDownloadListener(this);
            _downloadingImage = null;
        }
    }

    private void notifyOneFrameDownloadFinishied(boolean succ){
        if(_oneFrameDownloadFinishied != null)
            _oneFrameDownloadFinishied.oneFrameDownloadFinishen(succ);
    }

    /**
     * If an image's download call returns false, the whole frame fails at once. Success is
     * reported only when the loop runs out of images without starting a download; for example,
     * three images that all have paths report true immediately.
     */
    private void doDownload(){
        while(_readyImageCount < _images.size()) {
            IFile file = _images.get(_readyImageCount);
            if(file.path() != null) {
                ++_readyImageCount;
                continue;
            }

            if(file.download()){
                _downloadingImage = file;
                _downloadingImage.registerDownloadListener(this);
                break;
            }
            else {
                notifyOneFrameDownloadFinishied(false);
                return;
            }
        }

        if(_downloadingImage == null)
            notifyOneFrameDownloadFinishied(true);
    }

    /**
     * Callbacks after cancel are ignored, because cancel clears _downloadingImage.
     */
    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
        if(_downloadingImage != null){
            _downloadingImage.unregisterDownloadListener(this);
            _downloadingImage = null;

            if(!succ) {
                notifyOneFrameDownloadFinishied(succ);
            }
            else {
                doDownload();
            }
        }
    }

}
