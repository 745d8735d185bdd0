package cn.bridaren.shuidi.ui.main;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.widget.ConfirmListener;
import cn.bridaren.shuidi.ui.widget.DialogHelper;

/**
 * batch delete medias
 */
public class ActivityBatchTrash extends MediaListActivity implements ConfirmListener {

	@Override
	public void onRightBnClick() {

		if (selectedMedias.isEmpty()) {
			Toast.makeText(this, "请选择要删除的照片", Toast.LENGTH_SHORT).show();
			return;
		}

		// Deletion happens only after confirmation, in onDeleteConfirmed.
		DialogHelper.showConfirm("确认删除这 " + selectedMedias.size() + " 张照片？", this, this);
	}

	@Override
	public void onDeleteConfirmed(boolean confirmed) {
		if (confirmed) {
			ShuiDi.getInstance().getMediaManager().deleteMedias(selectedMedias);
			// Leaves once the delete is requested; a cancel keeps the selection.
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
		// Back first dismisses an open confirm dialog.
		if (!DialogHelper.dismissIfShowing(this)) {
			super.onBackPressed();
		}
	}
}
