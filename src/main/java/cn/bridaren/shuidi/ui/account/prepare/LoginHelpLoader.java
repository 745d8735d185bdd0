/*
 * Posts a request to the server's ask_for_help.php endpoint with the standard header fields. When
 * the task finishes, it closes the activity's loading indicator and fills the help text with the
 * server's "info" string, or with a fixed contact message if the request failed.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import org.json.JSONObject;

/**
 * Loads the login help text from the server into the help screen and closes its loading dialog.
 */
class LoginHelpLoader implements HttpTask.Listener {
	private final ActivityLoginHelp activity;

	LoginHelpLoader(ActivityLoginHelp activity) {
		this.activity = activity;
	}

	public void load() {
		JSONObject postData = new JSONObject();
		// Header fields go into the request body before the task is built.
		ServerConfig.fillHeaderInfo(postData);
		new PostTask(ServerConfig.urlWithSuffix("ask_for_help.php"),
				ShuiDi.instance().getHttpEngine(), true, postData, this).execute();
	}

	@Override
	public void onTaskFinish(HttpTask task) {
		// Dismissed whether or not the request succeeded.
		SDProgressHUD.dismiss(activity);
		if (task.m_result._succ) {
			activity.helpText.setText(task.m_result._obj.optString("info"));
		} else {
			// On failure a fixed message is shown instead of an error.
			activity.helpText.setText("您好，遇到问题请联系\n官方QQ群 100000000");
		}
	}
}
