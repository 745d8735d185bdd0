/*
 * Stand-in for okgo's FileCallback: writes the body to destFileDir/destFileName, reporting progress.
 */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        File dir = new File(destFileDir);
        dir.mkdirs();
        String name = destFileName;
        if (name == null) {
            // With no name given, the last segment of the URL path is used. okgo looks for a name
            // in the Content-Disposition header first.
            name = response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
        }
        File file = new File(dir, name);
        final Progress progress = new Progress();
        progress.url = response.request().url().toString();
        progress.filePath = file.getAbsolutePath();
        progress.totalSize = response.body().contentLength();
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                progress.currentSize += n;
                progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1f / progress.totalSize : 0;
                final Progress p = new Progress();
                p.url = progress.url;
                p.filePath = progress.filePath;
                p.totalSize = progress.totalSize;
                p.currentSize = progress.currentSize;
                p.fraction = progress.fraction;
                // A progress copy is posted after every read, while okgo limits progress updates
                // by elapsed time.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(p);
                    }
                });
            }
        }
        return file;
    }
}
