/*
 * Shows the login help screen. onCreate keeps the help TextView, makes the navigation bar's left
 * button close the screen, starts a LoginHelpLoader for this activity and then shows a progress
 * overlay while it loads.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityLoginHelp extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Package-private rather than private, so other classes in this package can reach it directly.
	 */
	TextView helpText;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_nav_button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_help);

		helpText = (TextView) findViewById(R.id.helpText);

		((SDNavigationBar) findViewById(R.id.sdnb_bar)).getLeftBn()
				.setOnClickListener(this);

		LoginHelpLoader load = new LoginHelpLoader(this);
		load.load();
		SDProgressHUD.showProgressHUB(this);
	}

}
