/*
 * First step of moving or copying photos to another child's album. The "is move" and "is copy"
 * extras are read before the base activity is built, so createHintView can choose its prompt. The
 * right button packs the selected media ids into an int array and opens ActivityMoveOrCopyMediaTo
 * with request code 28. This screen closes only when that step returns RESULT_OK.
 */
package cn.bridaren.shuidi.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.media.IMedia;

public class ActivityMoveOrCopyMedia extends MediaListActivity {
	

	private boolean isMove = false;
	private boolean isCopy = false;
	
	@Override
	public void onRightBnClick() {
		if (selectedMedias.isEmpty()) {
			Toast.makeText(this, "请先选择照片！", Toast.LENGTH_SHORT).show();
		}
		else {
			// The ids are written in the selection's iteration order and fill the array exactly,
			// since it is sized to the selection.
			int[] ids = new int[selectedMedias.size()];
			int i = 0;
            for (IMedia m : selectedMedias) {
                ids[i] = m.mediaID();
                i++;
            }

			Intent intent = new Intent(this, ActivityMoveOrCopyMediaTo.class);
			intent.putExtra("select media ids", ids);
			intent.putExtra("is copy", isCopy);
			intent.putExtra("is move", isMove);
			startActivityForResult(intent, 28);
		}
	}
	
	@Override
	protected View createHintView() {
		FrameLayout ret = new FrameLayout(this);
		TextView v = new TextView(this);
		int height = getResources().getDimensionPixelSize(R.dimen.selectMediasActivity_titleBar_Height);
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.infoSize));
		ret.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.CENTER));
		v.setGravity(Gravity.CENTER);
		v.setTextColor(getResources().getColor(R.color.textColor_information));
		// When neither flag is set, the hint view is returned with no text.
		if (isMove) {
			v.setText("请选择要移动到其他宝宝相册的照片");
		}
		else if (isCopy) {
			v.setText("请选择要复制到其他宝宝相册的照片");
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		
		// Results for request 28 are handled here and not passed on. Any other result goes to the
		// base class.
		if (reqCode == 28) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
		else {
			super.onActivityResult(reqCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Intent intent = getIntent();
		// The flags are read before super.onCreate so they are already set if createHintView is
		// called during base creation.
		isMove = intent.getBooleanExtra("is move", false);
		isCopy = intent.getBooleanExtra("is copy", false);
		
		super.onCreate(savedInstanceState);
		
		navBar.titleView.setText("选择照片");
		((Button)navBar.getRightBn()).setText("下一步");
		
		findViewById(R.id.topBar).setBackgroundColor(getResources().getColor(R.color.lightBlue_background));
	}
}
