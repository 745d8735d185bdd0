package cn.bridaren.shuidi.background.base.file;

import cn.cydevex.netlib.DownloadTask;

public interface IFile {
    /**
     * toInt values are set per constant, so reordering the constants does not change them.
     */
    public enum FileType {
        kFileThumbnail(0),
        kFileLargeImage(1),
        kFileVideo(2),
        kFileVoice(3),
        kFileMusic(4),
        kFileMiddleImage(5);

        private int value;

        FileType(int value) {
            this.value = value;
        }

        public int toInt() {
            return this.value;
        }
    }

    /**
     * Reports whether the download of a file of the given type succeeded.
     */
    public interface FileDownloadListener {
        public void onFileDownloadFinish(IFile.FileType type, boolean succ);
    }

    /**
     * 返回本地文件路径, 若当前无文件，则返回null
     */
    public String path();

    /**
     * 开始下载文件
     *
     * @ return: true: 开始下载 or 正在下载; false: 无serverID or 无path, i.e. 下载没有行为
     */
    public boolean download();
    
    /*
     * @param listener optional; used to get download progress notification
     */
    public void setDownloadProgressListener(DownloadTask.ProgressListener  listener);

    public void registerDownloadListener(IFile.FileDownloadListener listener);

    public void unregisterDownloadListener(IFile.FileDownloadListener listener);

    public void cancelDownload();
}
