/*
 * Base AsyncTask for HTTP requests: a subclass implements run(), and execute() calls it on a
 * background thread. When run() finishes, onPostExecute on the UI thread analyzes m_result and
 * logs the URL. It then notifies the manager, the task's own listener and the static global
 * listener, in that order. cancel() stops the task, drops the listener, removes the task from the
 * manager's waiting queue and aborts any request still in flight.
 */
package cn.cydevex.netlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import cn.cydevex.util.LogEx;

import java.util.LinkedHashMap;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public abstract class HttpTask extends AsyncTask<Object, Object, Object> {
    public interface Listener {
        void onTaskFinish(HttpTask AsyncTask);
    }

    private static Listener sGlobalListener;
    private static Context sContext;

    public static void setGlobalListener(Listener listener) {
        sGlobalListener = listener;
    }

    public HttpTask(String url, HttpEngine engine, JSONObject object, Listener listener) {
        m_url = url;
        m_engine = engine;
        m_object = object;
        m_listener = listener;
    }

    /**
     * Leaves m_object null, so getJsonObject() returns null for tasks built this way.
     */
    public HttpTask(String url, HttpEngine engine, Listener listener) {
        m_url = url;
        m_engine = engine;
        m_listener = listener;
    }

    public String url() {
        return m_url;
    }

    protected abstract void run();

    public JSONObject getJsonObject()
    {
      return m_object;
    }

    public void setManager(HttpTaskManager manager) {
        m_manager = manager;
    }

    public void addHeader(String name, String value) {
        // The map is created on the first header; it keeps insertion order, and a repeated name
        // replaces the earlier value.
        if (null == m_headers) {
            m_headers = new LinkedHashMap<String, String>();
        }

        m_headers.put(name, value);
    }

    @Override
    protected Void doInBackground(Object... params) {
        run();
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Cleared first so that a later cancel() has no finished request to abort.
        m_request = null;
        // run() must have set m_result, because it is used here without a null check.
        m_result.analyze();
        if (m_result._succ) {
            LogEx.v("url: " + m_url);
        }
        else {
            LogEx.w("url: " + m_url + ", status: " + m_result._status + ", errorCode: " + m_result._errorCode);
        }

        if (m_manager != null) {
            m_manager.onTaskFinish(this);
        }

        if (m_listener != null) {
            m_listener.onTaskFinish(this);
        }

        if (sGlobalListener != null) {
            sGlobalListener.onTaskFinish(this);
        }
    }

    @Override
    protected void onCancelled() {
        // When the task is cancelled, this runs instead of onPostExecute, so only the manager
        // learns of it.
        if (m_manager != null) {
            m_manager.onTaskFinish(this);
        }
    }

    @SuppressLint("NewApi")
    public void execute() {
        // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool is named
        // to let tasks run concurrently.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            super.execute();
        }
        else {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void cancel() {
        super.cancel(true);
        // Cleared so that a listener which outlives the task gets no callback.
        m_listener = null;
        if (m_manager != null) {
            m_manager.removeWaittingTask(this);
        }
        if (m_request != null) {
            try {
                m_request.abort();
            } catch (Exception e) {
                LogEx.w(e.toString());
            }
        }
    }

    public boolean cancelIfWaitting() {
        // Returns false when no manager is set.
        return m_manager != null ? m_manager.removeWaittingTask(this) : false;
    }

    protected String m_url;
    protected HttpEngine m_engine;
    protected Listener m_listener;   // 回调的生命周期可能会比Task长，需要手动置空
    protected JSONObject m_object;
    protected LinkedHashMap<String, String> m_headers;
    public HttpEngine.Result m_result;

    // 请求进行中时设置，完成后置为null
    public HttpUriRequest m_request;
    private HttpTaskManager m_manager;
}
