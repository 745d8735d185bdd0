/*
 * Uploads a collection of files together with a JSON object as one HTTP task, passing both to the
 * engine's uploadFiles in run. The constructor without the flag leaves it false, so those uploads
 * pass false.
 */
package cn.cydevex.netlib;

import java.util.Collection;

import org.json.JSONObject;

public class UploadTask extends HttpTask {
	private final Collection<HttpEngine.UploadFile> m_files;
	private boolean _isPublic;
	
	public UploadTask(String url,
			HttpEngine engine, Collection<HttpEngine.UploadFile> files, JSONObject object,
			Listener listener) {
		super(url, engine, object, listener);
		m_files = files;
	}
	
	public UploadTask(String url,
			HttpEngine engine, boolean isPublic, Collection<HttpEngine.UploadFile> files, JSONObject object,
			Listener listener) {
		super(url, engine, object, listener);
		_isPublic = isPublic;
		m_files = files;
	}

	@Override
	protected void run() {
		m_result = m_engine.uploadFiles(this, m_url, _isPublic, m_files, m_object);
	}
	
}
