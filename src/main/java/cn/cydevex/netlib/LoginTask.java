/*
 * Performs a login as an HTTP task. run passes the base URL, a separate auth URL, the id, the
 * password and a command header to the engine's login, and keeps the reply as the result.
 */
package cn.cydevex.netlib;

import org.json.JSONObject;

public class LoginTask extends HttpTask {
	private String m_url_auth;
	private long m_mid;
	private String m_password;
	private JSONObject _cmdHeader;
	
	public LoginTask(String url_onoce, String url_auth, HttpEngine engine,
			long mid, String password, JSONObject cmdHeader,
			Listener listener) {
		super(url_onoce, engine, listener);
		m_url_auth = url_auth;
		m_mid = mid;
		m_password = password;
		_cmdHeader = cmdHeader;
	}

	@Override
	protected void run() {
		m_result = m_engine.login(this, m_url, m_url_auth, m_mid, m_password, _cmdHeader);
	}

}
