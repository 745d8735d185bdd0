/*
 * Shows the album list for an import and carries the chosen member id to the photo-selection step.
 * The id arrives under "member_id" from start, is read in onCreate (defaulting to -1 when absent),
 * and is copied into the intent returned by getNextIntent.
 */
package cn.bridaren.shuidi.ui.ingress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityImportSelectBucket extends BucketSelectActivity {

	private long memberId;
	
	/**
	 * The child id is stored as a long extra under "member_id", the same key onCreate reads back.
	 */
	public static void start(Context context, long childId) {
		Intent i = new Intent(context, ActivityImportSelectBucket.class);
		i.putExtra("member_id", childId);
		context.startActivity(i);
	}
	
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
		Intent intent = new Intent(this, ActivityImportSelectMedias.class);
		intent.putExtra("member_id", memberId);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		memberId = i.getLongExtra("member_id", -1);
	}
}
