/*
 * Shows and edits the user's own child: name, birthday and gender, plus a way to add another child
 * and, when more than one exists, to delete this one. onCreate looks the child up by the childID
 * extra and builds the screen. Name and gender are edited in other activities started for result
 * with request codes 27 and 28, while the birthday uses an in-page date picker. Each change shows
 * a progress dialog and hands the new value to the child object with a callback holding this
 * activity. Deleting passes through two edit sheets before the family is asked to remove the
 * child.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.MyChildInfo;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.ActivitySelectBoyGirl;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.account.prepare.ActivityInputBabyInfo;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.views.TitledButton;
import cn.bridaren.shuidi.ui.widget.SDDatePickerDlg;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

import java.util.Calendar;

public class ActivityBabyInfo extends BaseActivity implements
		View.OnClickListener, SDEditSheet.OnEditItemSelectedListener, SDDatePickerDlg.DatePickerCallback {
	private SDNavigationBar navigationBar;
	private TitledButton nameButton;
	TitledButton birthdayButton;
	private TitledButton genderButton;
	private ButtonDrawable nameBackground;
	private ButtonDrawable birthdayBackground;
	private ButtonDrawable genderBackground;
	private ButtonDrawable extraBackground;
	private ButtonDrawable2 backgroundDrawable;
	/**
	 * The child being shown, found in onCreate; every edit goes through it.
	 */
	MyChildInfo babyInfo;
	/**
	 * Built on the first tap of the birthday row and reused after that.
	 */
	private SDDatePickerDlg datePicker;
	/**
	 * Both sheets stay null unless more than one child exists, which is why onBackPressed checks
	 * them for null.
	 */
	private SDEditSheet deleteSheet;
	private SDEditSheet deleteConfirmSheet;

	/**
	 * Calendar months are 0-based, hence 1 + month: month 11, day 25 of year Y becomes Y年12月25日.
	 */
	private String formatDate(int year, int month, int day) {
		return year + "年" + (1 + month) + "月" + day + "日";
	}

	// Accessor for the date formatting, callable from outside this class
	static String formatDate(ActivityBabyInfo info, Calendar calendar) {
		return info.formatDate(calendar);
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
	 * Called only after the text editor returns OK; shows the progress dialog, then sends the new
	 * nickname through the child with a callback bound to this activity.
	 */
	private void updateName(String name) {
		SDProgressHUD.showProgressHUB(this);
		this.babyInfo.modifyNickname(name, new UpdateBabyNameCallback(this));
	}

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
		// Deleting is only offered while more than one child exists
		if (ShuiDi.controller().getChildManager().myChildCount() > 1) {
			// The menu icon sits in a square FrameLayout sized by the navigationBn dimension and
			// becomes the bar's right button, which setListeners wires to onClick.
			ImageView imageView = new ImageView(this);
			imageView
					.setImageResource(R.drawable.sd_dropdown_more_operation_icon);
			FrameLayout frameLayout = new FrameLayout(this);
			int size = getResources().getDimensionPixelSize(R.dimen.navigationBn);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					size, size);
			frameLayout.addView(imageView, layoutParams);
			this.navigationBar.setRightButton(frameLayout);
			// The first sheet has no message; the confirm sheet warns that deleting the baby also
			// deletes all of its photos.
			this.deleteSheet = new SDEditSheet(this, this, null);
			this.deleteConfirmSheet = new SDEditSheet(this, this,
					"删除宝宝同时会删除该宝宝所有照片，确认删除?");
			// Ids 28 and 30 are matched in onEditItemSelected; 29 is the cancel id used by both
			// sheets and needs no handling.
			this.deleteSheet.addEditItem("删除宝宝", 28, SDEditSheet.EditType.kDestructAction);
			this.deleteSheet.addEditItem("取消", 29, SDEditSheet.EditType.kCancelAction);
			this.deleteConfirmSheet.addEditItem("确认删除", 30,
					SDEditSheet.EditType.kDestructAction);
			this.deleteConfirmSheet.addEditItem("取消", 29, SDEditSheet.EditType.kCancelAction);
		}
	}

	private void setListeners() {
		findViewById(R.id.addChild).setOnClickListener(this);
		this.nameButton.setOnClickListener(this);
		this.birthdayButton.setOnClickListener(this);
		this.genderButton.setOnClickListener(this);
		this.navigationBar.getLeftBn().setOnClickListener(this);
		// Guarded because a right button is only added when more than one child exists.
		View rightButton = this.navigationBar.getRightBn();
		if (rightButton != null)
			rightButton.setOnClickListener(this);
	}

	private void release() {
	}

	final void refreshViews() {
		this.nameButton.subtitleView.setText(this.babyInfo.name());
		this.navigationBar.titleView.setText(this.babyInfo.name());
		this.birthdayButton.subtitleView.setText(formatDate(this.babyInfo.birthday()));
		refreshGender();
	}

	final void refreshGender() {
		if (!this.babyInfo.isBoy())
			this.genderButton.subtitleView.setText("女孩儿");
		else
			this.genderButton.subtitleView.setText("男孩儿");
	}

	/**
	 * Request code 29; an OK result makes this screen close with RESULT_OK as well, in
	 * onActivityResult.
	 */
	private void startInputBabyInfo() {
		Intent intent = new Intent(this, ActivityInputBabyInfo.class);
		startActivityForResult(intent, 29);
	}

	/**
	 * Request code 27; the editor gets the title 宝宝小名 (baby nickname) and the current name as its
	 * start value, and returns the new one under "result".
	 */
	private void editName() {
		Intent intent = new Intent(this, ActivityEditText.class);
		intent.putExtra("title", "宝宝小名");
		intent.putExtra("init", this.babyInfo.name());
		startActivityForResult(intent, 27);
	}

	/**
	 * Request code 28; the chooser starts on the current gender and answers under "isBoy".
	 */
	private void editGender() {
		Intent intent = new Intent(this, ActivitySelectBoyGirl.class);
		intent.putExtra("isBoy", this.babyInfo.isBoy());
		startActivityForResult(intent, 28);
	}

	/**
	 * Reached only from action 30 on the confirm sheet, so a deletion needs two choices.
	 */
	private void updateBabyInfo() {
		SDProgressHUD.showProgressHUB(this);
		// Deleting goes through the family by id, not through the child.
		ShuiDi.controller().getMyFamily()
				.deleteChild(this.babyInfo.childId(), new UpdateBabyInfoCallback(this));
	}

	@Override
	public void onCancelDatePicker(SDDatePickerDlg picker) {
	}

	@Override
	public void onEditItemSelected(int actionId) {
		// Action 28 only opens the confirm sheet, and action 29 (cancel) falls through to default.
		switch (actionId) {
		case 28:
			this.deleteConfirmSheet.show();
			break;
		case 30:
			updateBabyInfo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDatePicked(SDDatePickerDlg picker) {
		SDProgressHUD.showProgressHUB(this);
		// getInstance starts from the current moment and set(year, month, day) changes only those
		// three fields, so the time of day stays that of the pick.
		Calendar calendar = Calendar.getInstance();
		calendar.set(picker.getYear(),
				picker.getMonth(), picker.getDay());
		this.babyInfo.modifyBirthDay(calendar, new UpdateBabyBirthdayCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 27) {
			// A cancelled edit changes nothing.
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				updateName(result);
			}
		} else if (requestCode == 28) {
			if (resultCode == RESULT_OK) {
				// A missing extra counts as a boy.
				boolean isBoy = data.getBooleanExtra("isBoy", true);
				// The gender changed when "is boy" differs from the current one
				if (isBoy != this.babyInfo.isBoy()) {
					UpdateBabyGenderCallback genderCallback = new UpdateBabyGenderCallback(
							this);
					SDProgressHUD.showProgressHUB(this);
					this.babyInfo.setIsBoy(isBoy, genderCallback);
				}
			}
		} else {
			// Code 29 is the add-child flow; on success this screen also finishes and passes
			// RESULT_OK on to its own caller.
			if (29 == requestCode && resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			// Only request codes other than 27 and 28 reach the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is consumed in this order: an open delete sheet, an open confirm sheet, a running
		// progress dialog, an open date picker; only when none of these takes it does the screen
		// close.
		if ((this.deleteSheet != null) && (this.deleteSheet.onBackPressed()))
			return;
		if ((this.deleteConfirmSheet != null)
				&& (this.deleteConfirmSheet.onBackPressed())) {
			return;
		}
		if (SDProgressHUD.isShowing(this)) {
			return;
		}
		if ((this.datePicker != null) && (this.datePicker.onBackPressed())) {
			return;
		}
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.name:
			editName();
			break;
		case R.id.birthday: {
			// The picker is created once and reused, and each time it is reset to the stored
			// birthday before it is shown.
			if (this.datePicker == null) {
				this.datePicker = new SDDatePickerDlg(this);
				this.datePicker.setDatePickerCallBack(this);
			}
			Calendar calendar = this.babyInfo.birthday();
			// The picker gets the 0-based Calendar month.
			this.datePicker.updateDate(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			this.datePicker.show();
			break;
		}
		case R.id.gender:
			editGender();
			break;
		case R.id.addChild:
			startInputBabyInfo();
			break;
		case R.id.id_left_nav_button:
			finish();
			break;
		case R.id.id_right_nav_button:
			// Reachable only when the right button exists, which is also the only case where
			// deleteSheet was built.
			this.deleteSheet.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_info);
		Intent intent = getIntent();
		if (intent.hasExtra("childID")) {
			long childId = intent.getLongExtra("childID", -1L);
			// The result is cast to MyChildInfo, the kind that offers modifyNickname,
			// modifyBirthDay and setIsBoy used by this screen.
			this.babyInfo = (MyChildInfo) ShuiDi.controller().getChildManager().childWithId(childId);
		}
		// findViews must run before setupBackgrounds and setListeners, which both use the found
		// buttons.
		findViews();
		setupBackgrounds();
		setListeners();
		refreshViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Each drawable from setupBackgrounds goes back to DrawableFactory; the page background
		// has its own release call.
		DrawableFactory.releaseItemBackground(this.birthdayBackground);
		DrawableFactory.releaseItemBackground(this.genderBackground);
		DrawableFactory.releaseItemBackground(this.nameBackground);
		DrawableFactory.releasePageBackground(this.backgroundDrawable);
		DrawableFactory.releaseItemBackground(this.extraBackground);
		super.onDestroy();
		release();
	}
}
