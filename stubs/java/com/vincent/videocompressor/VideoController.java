/*
 * Stand-in for the videocompressor library's VideoController. No codec is at hand here, so the video
 * is copied unchanged to the destination, reporting progress as it goes.
 */
package com.vincent.videocompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoController {

    public interface CompressProgressListener {
        void onProgress(float percent);
    }

    private static VideoController instance;

    public static synchronized VideoController getInstance() {
        if (instance == null) {
            instance = new VideoController();
        }
        return instance;
    }

    /**
     * The quality argument is ignored and the file is copied byte for byte, unlike the library,
     * which re-encodes the video to a smaller size.
     */
    public boolean convertVideo(String sourcePath, String destinationPath, int quality, CompressProgressListener listener) {
        File source = new File(sourcePath);
        long total = source.length();
        long done = 0;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destinationPath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (listener != null && total > 0) {
                    listener.onProgress(done * 100f / total);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
