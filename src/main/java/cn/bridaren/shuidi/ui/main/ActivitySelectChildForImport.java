/*
 * Lists every editable child as a button so the user can choose which album to import into. A tap
 * starts the album-selection activity for that child and closes this screen. The back nav button
 * only closes it. Buttons get sizes from loadDimens, carry the child id as a Long tag, and have
 * their ButtonDrawable backgrounds released in clearChildren before a rebuild and when the
 * activity is destroyed.
 */
package cn.bridaren.shuidi.ui.main;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.other.MediaImporter;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.child.ChildManager;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.data.media.ingress.ActivityImportSelectBucket;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

import java.util.List;

public class ActivitySelectChildForImport extends BaseActivity implements
		View.OnClickListener {
	private SDNavigationBar navBar;
	private LinearLayout buttonContainer;
	private int textSize;
	private int itemHeight;

	private void loadDimens() {
		itemHeight = getResources().getDimensionPixelSize(
				R.dimen.childAlbum_item_height);
		textSize = getResources().getDimensionPixelSize(
				R.dimen.picWall_time_textSize);
	}

	/**
	 * The child id is resolved to a ChildInfo, wrapped in a MediaImporter and handed to the album
	 * step. This screen then finishes, so Back from that step does not return here.
	 */
	private void openImportBucket(long childId) {
		ActivityImportSelectBucket.start(this, new MediaImporter(ShuiDi.controller().getChildManager().childWithId(childId)));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_left_nav_button) {
			finish();
		} else {
			// The tag holds the boxed childId() set in populateChildren, so any non-back view
			// clicked must be one of those buttons.
			long childId = (Long) v.getTag();
			openImportBucket(childId);
		}
	}

	/**
	 * Unlike the move/copy target list, the selected child is not excluded here, so every editable
	 * child gets a button.
	 */
	private void populateChildren() {
		ChildManager rootBucket = ShuiDi.controller().getChildManager();

		clearChildren();
		int buttonSpace = getResources().getDimensionPixelSize(
				R.dimen.childAlbum_item_space);
		ColorStateList textColors = getResources().getColorStateList(
				2130837857);
		List<ChildInfo> children = rootBucket.editableChilds();
		int childNum = children.size();
		for (int i = 0; i != childNum; ++i) {
			ChildInfo c = children.get(i);

			Button btn = new Button(this);
			btn.setOnClickListener(this);
			btn.setText(c.name());
			btn.setTextColor(textColors);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			btn.setTag(c.childId());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
			params.bottomMargin = buttonSpace;
			buttonContainer.addView(btn, params);

			btn.setBackgroundDrawable(DrawableFactory
					.createButtonDrawable(getResources()));
		}
	}

	/**
	 * Every button added in populateChildren has a ButtonDrawable background, so the cast holds
	 * only while that method is the only code adding views to the container.
	 */
	private void clearChildren() {
		int childCount = buttonContainer.getChildCount();
		for (int i = 0; i != childCount; ++i) {
			ButtonDrawable bd = (ButtonDrawable) buttonContainer.getChildAt(i)
					.getBackground();
			bd.release();
		}
		buttonContainer.removeAllViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadDimens();
		setContentView(2130903083);
		navBar = (SDNavigationBar) findViewById(R.id.navigationBar);
		buttonContainer = (LinearLayout) findViewById(R.id.buttonContainer);
		navBar.getLeftBn().setOnClickListener(this);
		navBar.titleView.setText("选择宝宝");
		populateChildren();
	}

	@Override
	protected void onDestroy() {
		// The container still exists after super.onDestroy, so the backgrounds are released and
		// the buttons removed here.
		super.onDestroy();
		clearChildren();
	}
}
