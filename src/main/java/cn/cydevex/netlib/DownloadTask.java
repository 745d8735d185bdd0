/*
 * Runs a file download through HttpEngine.downloadFile and, when a progress listener is set,
 * relays progress to it through an Android Handler. setProgressListener must be called before
 * run(), because run() builds the forwarding callback only when _handler already exists. run()
 * clears _handler when it ends, so messages still queued are dropped by the check in
 * handleMessage.
 */
package cn.cydevex.netlib;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

public class DownloadTask extends HttpTask {
    public interface ProgressListener {
        void onDownloadProgressUpdate(int totalBytes, int downloadBytes);
    }

    public DownloadTask(String url, HttpEngine engine, String path, Listener listener) {
        super(url, engine, listener);
        m_path = path;
    }

    @SuppressLint("HandlerLeak")
    public void setProgressListener(ProgressListener listener) {
        _progressListener = listener;

        if (_progressListener != null && null == _handler) {
            // new Handler() binds to the Looper of the calling thread, so progress arrives on that
            // thread rather than on the download thread; the handler is created once and reused if
            // the listener is later replaced.
            _handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (_handler != null && _progressListener != null) {
                        _progressListener.onDownloadProgressUpdate(msg.arg1, msg.arg2);
                    }
                }
            };
        }
    }

    public DownloadTask(String url, HttpEngine engine, String path, JSONObject object, boolean resumable,
            boolean verifyServer, Listener listener) {
        super(url, engine, object, listener);
        m_path = path;
        _resumable = resumable;
        _verifyServer = verifyServer;
    }

    @Override
    protected void run() {
        ProgressListener pl = null;
        if (_handler != null) {
            pl = new ProgressListener() {
                @Override
                public void onDownloadProgressUpdate(int totalBytes, int downloadBytes) {
                    // arg1 carries the total size and arg2 the bytes so far, the same order
                    // handleMessage reads them back.
                    _handler.obtainMessage(0, totalBytes, downloadBytes).sendToTarget();
                }
            };
        }

        m_result = m_engine.downloadFile(this, m_url, m_path, m_object, _resumable, _verifyServer, pl);

        _handler = null;
    }

    public final String m_path;
    private ProgressListener _progressListener;
    private Handler _handler;
    private boolean _resumable;
    private boolean _verifyServer;
}
