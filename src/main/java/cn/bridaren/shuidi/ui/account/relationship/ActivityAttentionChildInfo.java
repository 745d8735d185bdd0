/*
 * Shows a read-only profile of a followed child: its name, birthday and gender, with the add
 * button and the edit arrows hidden. start passes the child's index in the intent. onCreate reads
 * that index and finishes at once when it is missing. Otherwise it fetches the child from the
 * child manager's non-editable list, then finds views, builds backgrounds and fills in the text.
 * Item backgrounds come from DrawableFactory and are returned to it in onDestroy, and the only
 * click handled is the back button, which closes the screen.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.views.TitledButton;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

import java.util.Calendar;

public class ActivityAttentionChildInfo extends BaseActivity implements
		View.OnClickListener {
	private ChildInfo childInfo;
	private SDNavigationBar navigationBar;
	private TitledButton nameButton;
	private TitledButton birthdayButton;
	private TitledButton genderButton;
	private ButtonDrawable nameBackground;
	private ButtonDrawable birthdayBackground;
	private ButtonDrawable genderBackground;
	private ButtonDrawable extraBackground;
	private ButtonDrawable2 backgroundDrawable;

	/**
	 * Calendar months start at 0, so the month is shifted by one: month 0, day 5 of year Y gives
	 * Y年1月5日.
	 */
	private String formatDate(int year, int month, int day) {
		return year + "年" + (1 + month) + "月" + day + "日";
	}

	private String formatDate(Calendar calendar) {
		return formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	private void findViews() {
		this.navigationBar = ((SDNavigationBar) findViewById(R.id.navigationBar));
		this.nameButton = ((TitledButton) findViewById(R.id.name));
		this.birthdayButton = ((TitledButton) findViewById(R.id.birthday));
		this.genderButton = ((TitledButton) findViewById(R.id.gender));
	}

	/**
	 * The extra key "child Index", space included, must match the key read in onCreate.
	 */
	public static void start(Activity activity, int childIndex) {
		Intent intent = new Intent(activity,
				ActivityAttentionChildInfo.class);
		intent.putExtra("child Index", childIndex);
		activity.startActivity(intent);
	}

	/**
	 * Needs findViews and childInfo to be done first, since it sets backgrounds on the found
	 * buttons and ends by calling refreshViews.
	 */
	private void setupBackgrounds() {
		this.nameBackground = DrawableFactory.createTopItemBackground(getResources());
		this.birthdayBackground = DrawableFactory.createMiddleItemBackground(getResources());
		this.genderBackground = DrawableFactory.createBottomItemBackground(getResources());
		this.extraBackground = DrawableFactory.createSingleItemBackground(getResources());
		this.backgroundDrawable = DrawableFactory.createPageBackground(getResources());
		findViewById(R.id.content).setBackgroundDrawable(
				this.backgroundDrawable);
		this.nameButton.setBackgroundDrawable(this.nameBackground);
		this.birthdayButton.setBackgroundDrawable(this.birthdayBackground);
		this.genderButton.setBackgroundDrawable(this.genderBackground);
		findViewById(R.id.addChild).setBackgroundDrawable(this.extraBackground);
		// Followed children are read-only: no add button and no edit indicators
		findViewById(R.id.addChild).setVisibility(View.GONE);
		this.birthdayButton.arrowView.setVisibility(View.GONE);
		this.genderButton.arrowView.setVisibility(View.GONE);
		this.nameButton.arrowView.setVisibility(View.GONE);
		refreshViews();
	}

	private void setListeners() {
		findViewById(R.id.addChild).setOnClickListener(this);
		this.navigationBar.getLeftBn().setOnClickListener(this);
	}

	private void release() {
	}

	/**
	 * The child's name fills both its own row and the navigation title.
	 */
	private void refreshViews() {
		this.nameButton.subtitleView.setText(this.childInfo.name());
		this.navigationBar.titleView.setText(this.childInfo.name());
		this.birthdayButton.subtitleView.setText(formatDate(this.childInfo.birthday()));
		refreshGender();
	}

	/**
	 * Shows 女孩儿 (girl) when isBoy is false, otherwise 男孩儿 (boy).
	 */
	private void refreshGender() {
		if (!this.childInfo.isBoy())
			this.genderButton.subtitleView.setText("女孩儿");
		else
			this.genderButton.subtitleView.setText("男孩儿");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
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
		setContentView(R.layout.activity_baby_info);
		// -1 marks a missing extra; then no child is looked up and the screen closes.
		int childIndex = getIntent().getIntExtra("child Index", -1);
		if (childIndex == -1) {
			finish();
		} else {
			this.childInfo = ShuiDi.controller().getChildManager()
					.noeditableChildAt(childIndex);
			findViews();
			setupBackgrounds();
			setListeners();
			refreshViews();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Each drawable made in setupBackgrounds goes back through its matching call: the page
		// background through releasePageBackground, the four item backgrounds through
		// releaseItemBackground.
		DrawableFactory.releaseItemBackground(this.birthdayBackground);
		DrawableFactory.releaseItemBackground(this.genderBackground);
		DrawableFactory.releaseItemBackground(this.nameBackground);
		DrawableFactory.releasePageBackground(this.backgroundDrawable);
		DrawableFactory.releaseItemBackground(this.extraBackground);
		super.onDestroy();
		release();
	}
}
