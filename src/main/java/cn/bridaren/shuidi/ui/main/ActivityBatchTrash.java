/*
 * Deletes the selected photos from the current child's album after a confirmation dialog that
 * shows how many will go. The right button is titled for deletion in onCreate, checks that the
 * selection is not empty, and asks for confirmation. A confirmed answer removes each media through
 * its own group's editor and closes the screen. Back first dismisses any open dialog.
 */
package cn.bridaren.shuidi.ui.main;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;

import java.util.ArrayList;

/**
 * batch delete medias
 */
public class ActivityBatchTrash extends MediaListActivity implements SDAlertDlg.SDAlertDlgClickListener {

	@Override
	public void onRightBnClick() {

		if (selectedMedias.isEmpty()) {
			Toast.makeText(this, "请选择要删除的照片", Toast.LENGTH_SHORT).show();
			return;
		}

		SDAlertDlg.showDlg(null, "确认删除这 " + selectedMedias.size() + " 张照片？", this, this);
	}

	@Override
	public void onAlertDlgClicked(boolean confirmed) {
		// A cancelled dialog changes nothing and leaves the screen open. On confirm, each media is
		// looked up in its group for the selected child and removed one at a time, then the
		// activity finishes.
		if (confirmed) {
			long childId = ShuiDi.controller().getChildManager().getSelectedChild().childId();
			for (IMedia m : selectedMedias) {
				ArrayList<IMedia> one = new ArrayList<IMedia>();
				one.add(m);
				MediaGroup group = ShuiDi.controller().getMediaAll().groupForChildMedia(childId, m);
				group.getEditor().removeMediasFromChild(one);
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		navBar.titleView.setText("删除照片");
		((Button) navBar.getRightBn()).setText("删除");
	}

	@Override
	public void onBackPressed() {
		if (!SDAlertDlg.dismissCurrent(this)) {
			super.onBackPressed();
		}
	}
}
