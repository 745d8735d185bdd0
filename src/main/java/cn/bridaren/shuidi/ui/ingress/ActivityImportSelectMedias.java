/*
 * Lets the user pick photos from an album and imports the ones not already imported into a
 * member's album, showing progress in a HUD until the import ends. onCreate reads the member id
 * and fetches the matching ImportTask before the base class is created, and registers this
 * activity as the task's listener. acceptPath hides paths the task has already imported. When the
 * selection is delivered to onMediaListLoaded, the member is selected and importMedias starts.
 * Progress callbacks update the HUD text, and onImportFinished closes the HUD and finishes with
 * RESULT_OK. onDestroy removes the listener from the shared task.
 */
package cn.bridaren.shuidi.ui.ingress;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.logic.media.ImportListener;
import cn.bridaren.shuidi.logic.media.ImportTask;
import cn.bridaren.shuidi.logic.media.LocalMedia;
import cn.bridaren.shuidi.model.ShuiDi;

import java.util.ArrayList;

public class ActivityImportSelectMedias extends MediaSelectActivity implements ImportListener {

	private ImportTask importTask;
	private long memberId;
	
	private LinearLayout container;
	private RelativeLayout bottomBar;
	
	@Override
	protected void showLoading() {
		navBar.titleView.setText("加载中...");
	}
	
	@Override
	public void showProgress(int progress) {
		
		// The HUD reads progress over selectedCount; for example, progress 3 with 10 selected
		// shows "导入3/10".
		SDProgressHUD.updateMessage(this, formatProgress(progress, selectedCount));
	}
	
	/**
	 * A single builder is reused for every progress string, so the returned String must be taken
	 * from it before the next call.
	 */
	private StringBuilder progressText = null;
	private String formatProgress(int selected, int total) {
		if (progressText == null) {
			progressText = new StringBuilder();
		}
		
		// Clearing the builder first stops the previous message from prefixing the new one.
		progressText.delete(0, progressText.length());
		progressText.append("导入");
		progressText.append(selected);
		progressText.append('/');
		progressText.append(total);
		return progressText.toString();
	}

	@Override
	protected void onImportProgress(int cur, int done, int max) {
		Log.v("import", "count:" + cur + ", max" + max);
		super.onImportProgress(cur, done, max);
	}

	/**
	 * Guards onMediaListLoaded so that only its first call can start an import; any later delivery
	 * is ignored.
	 */
	private boolean importing;
	@Override
	protected void onMediaListLoaded(ArrayList<LocalMedia> mediaList) {
		if (!importing) {
			importing = true;
			// An empty selection starts no import and still returns RESULT_OK, so the caller
			// treats it as a normal finish.
			if (!mediaList.isEmpty()) {
				
				// The target member is selected before the import starts. The HUD opens at 0 over
				// the list size, and later updates come through showProgress.
				ShuiDi.getInstance().getChildManager().selectChild(this.memberId);
				SDProgressHUD.showProgressHUB(this, formatProgress(0, mediaList.size()));
				importTask.importMedias(mediaList);	
			}
			else {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onImportFinished(boolean success, String message) {
		
		SDProgressHUD.dismiss(this);
		
		// On failure, a toast shows the task's message, or a default text when the message is
		// null. Success and failure both fall through to return RESULT_OK.
		if(!success){
			if(message != null){
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(this, "导入失败", Toast.LENGTH_LONG).show();
			}
		}
		
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected boolean acceptPath(String phsicalPath) {
		// Returns true only for paths the task has not yet imported, so those files are the only
		// ones offered for selection.
		return false == importTask.isImported(phsicalPath);
	}
	
	@Override
	protected void updateTitle() {
		navBar.titleView.setText("导入照片");
	}


	@Override
	public void onClick(View v) {
		
		// The two ids are the bottom-bar buttons wired in initViews. super.onClick still runs for
		// every view, including these two.
		switch(v.getId()){
		case 2131231025:
			onSecondaryAction();
			break;
		case 2131231026:
			onPrimaryAction();
			break;
		}
		super.onClick(v);
	}
	
	private void initViews(){
		container = (LinearLayout) findViewById(R.id.container);
		// The bar is inflated with no parent, so its size comes entirely from the LayoutParams
		// passed to addView: full width and bottomBarHeight tall.
		bottomBar = (RelativeLayout) LayoutInflater.from(this).inflate(2130903156, null);
		container.addView(bottomBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.bottomBarHeight)));
		bottomBar.findViewById(2131231026).setOnClickListener(this);
		bottomBar.findViewById(2131231025).setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// memberId and importTask are assigned before super.onCreate, so they are already set if
		// the base creation reaches acceptPath or another override.
		Intent seni = getIntent();
		memberId = seni.getLongExtra("member_id", -1);
		importTask = ShuiDi.getInstance().getImportTask(memberId);
		importTask.setListener(this);
		super.onCreate(savedInstanceState);
		
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task comes from the app-wide ShuiDi instance and may outlive this activity, so the
		// listener is cleared to stop callbacks into a destroyed screen.
		importTask.setListener((ImportListener)null);
	}
}
