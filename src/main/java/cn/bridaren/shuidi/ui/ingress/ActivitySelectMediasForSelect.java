/*
 * Photo picker that returns the chosen file paths to its caller instead of importing them. Every
 * path is accepted, and the title shows a count against maxCount when a limit is set.
 */
package cn.bridaren.shuidi.ui.ingress;

import android.content.Intent;

import cn.bridaren.shuidi.logic.media.LocalMedia;

import java.util.ArrayList;

public class ActivitySelectMediasForSelect extends MediaSelectActivity {

	@Override
	protected void showLoading() {
		navBar.titleView.setText("加载中...");
	}
	
	@Override
	protected void onMediaListLoaded(ArrayList<LocalMedia> mediaList) {
		// The paths are copied in list order into "select_path". A null or empty list finishes
		// without setting a result, so the caller gets the default cancel.
		if (null != mediaList && !mediaList.isEmpty()) {
			String[] selectPath = new String[mediaList.size()];
			for (int i = 0; i != selectPath.length; ++i)
				selectPath[i] = mediaList.get(i).path;
			
			Intent data = new Intent();
			data.putExtra("select_path", selectPath);
			setResult(RESULT_OK, data);
			finish();
		}
		else
			finish();
	}

	
	@Override
	protected boolean acceptPath(String phsicalPath) {
		return true;//all bucket will be accepted if you need it.
	}
	
	@Override
	protected void updateTitle() {
		// When maxCount is 0 no limit is shown; otherwise, for example, 2 picked of 9 reads
		// "选择照片2/9".
		if (0 != maxCount)
			navBar.titleView.setText("选择照片" + selectedCount + "/" + maxCount);
		else 
			navBar.titleView.setText("选择照片");
	}
}
