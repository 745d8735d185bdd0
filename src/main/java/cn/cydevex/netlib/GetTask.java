/*
 * Performs a plain GET, reading and parsing the body only when a listener is attached.
 */
package cn.cydevex.netlib;

public class GetTask extends HttpTask {
    public GetTask(String url, HttpEngine engine, Listener listener) {
        super(url, engine, listener);
    }

    @Override
    protected void run() {
        m_result = m_engine.httpGet(this, m_url, m_headers, m_listener != null);
    }
}
