/*
 * Album list for a plain photo pick, with no member id, leading to ActivitySelectMediasForSelect.
 */
package cn.bridaren.shuidi.ui.ingress;

import android.content.Intent;

public class ActivitySelectBucketForSelect extends BucketSelectActivity {

	@Override
	protected void showLoading() {
		navBar.titleView.setText("加载中...");
    }
    
	@Override
	protected void showSelectHint() {
		navBar.titleView.setText("请选择相册");
	}
	
	@Override
	protected Intent getNextIntent() {
		Intent intent = new Intent(this, ActivitySelectMediasForSelect.class);
		return intent;
	}
}
