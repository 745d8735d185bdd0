package cn.cydevex.util.file;

import java.io.File;
import java.util.ArrayList;

/**
 * A list of files found on the device, kept fresh by a background scan.
 */
public interface IFileList {
    ArrayList<File> getFiles();

    void addFile(String path);

    void refresh();

    void registerListener(IFileListUpdateListener listener);
}
