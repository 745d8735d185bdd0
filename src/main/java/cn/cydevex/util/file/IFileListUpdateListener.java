package cn.cydevex.util.file;

/**
 * Told when an IFileList has finished a scan.
 */
public interface IFileListUpdateListener {
    void onUpdate();
}
