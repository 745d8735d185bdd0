/*
 * Posts data as an HTTP task. run picks the engine call by how the task was built: a raw string
 * goes through doPost, and a JSON object goes to the public or the private server post according
 * to the flag.
 */
package cn.cydevex.netlib;

import org.json.JSONObject;

public class PostTask extends HttpTask {
	private boolean m_is_public;
	private String m_data;
	
	public PostTask(String url, HttpEngine engine, boolean is_public,
			JSONObject object, Listener listener) {
		super(url, engine, object, listener);
		m_is_public = is_public;
	}
	
	public PostTask(String url, HttpEngine engine,
			String data, Listener listener) {
		super(url, engine, null, listener);
		m_data = data;
	}

	@Override
	protected void run() {
		// The string constructor passes a null object and leaves the flag false, so the string is
		// checked first.
		if(m_data != null) {
			m_result = m_engine.doPost(this, m_url, m_data);
		} else if(m_is_public) {
			m_result = m_engine.postToPublicServer(this, m_url, m_object);
		} else {
			m_result = m_engine.postToPrivateServer(this, m_url, m_object);
		}
	}

}
