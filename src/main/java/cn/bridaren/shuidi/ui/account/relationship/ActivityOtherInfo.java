/*
 * Shows a friend's profile page: nickname, optional remark and identity rows, the friend's id
 * number, and one block of three rows for each child. onCreate reads the "friend id" extra, looks
 * the friend up, builds a FriendTimeLineManager for that id, shows a progress HUD and queries the
 * friend's family. onGotFriendFamily then either fills the page through bindData or swaps the
 * content for a failure view, whose retry runs the same query again. The page background and every
 * row background created for children are kept in fields and released together in onDestroy.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.friend.FriendTimeLineManager;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.friend.FriendInfo;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.views.LoadFailRetryListener;
import cn.bridaren.shuidi.ui.views.TitledButton;
import cn.bridaren.shuidi.ui.views.ViewLoadFailNew;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class ActivityOtherInfo extends BaseActivity implements View.OnClickListener, LoadFailRetryListener,
		FriendTimeLineManager.OnGotFriendFamilyInfoListener {
	/**
	 * Page background taken from DrawableFactory; it is held here so onDestroy can hand it back to
	 * DrawableFactory.release.
	 */
	private ButtonDrawable2 background;

	private SDNavigationBar navBar;
	private View contentView;
	private LinearLayout infoContainer;
	private TextView nameView;
	private TextView remarkView;
	private TextView identityView;
	private TextView dropNumberView;
	/**
	 * Pixel sizes read from dimension resources in onCreate: each child row is itemHeight tall,
	 * and each child's block starts itemMargin below the row above it.
	 */
	private int itemHeight;
	private int itemMargin;
	private ViewLoadFailNew loadFailView;

	private FriendInfo friendInfo;
	/**
	 * Built from the friend id in onCreate; it both runs the family query and later supplies the
	 * children through childCount and getChildAt.
	 */
	private FriendTimeLineManager childList;

	/**
	 * Collects every row background made by addChildRow; onDestroy iterates it as ButtonDrawable2
	 * and releases each one.
	 */
	private ArrayList drawables;

	/**
	 * Month is expected zero-based, as Calendar.MONTH returns it, so month 0 prints as 1月 and
	 * month 11 as 12月.
	 */
	private String formatDate(int year, int month, int day) {
		return new StringBuffer().append(year).append("年")
				.append((month + 1)).append("月").append(day).append("日")
				.toString();
	}

	private String formatCalendar(Calendar date) {
		return formatDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Adds one child's name, birthday and gender rows, using top, middle and bottom backgrounds so
	 * the three read as one group, and records each background for release in onDestroy.
	 */
	private void addChildRow(ChildInfo childInfo) {
		TitledButton bnChildName = new TitledButton(this);
		TitledButton bnChildBirthday = new TitledButton(this);
		TitledButton bnChildGender = new TitledButton(this);

		ButtonDrawable2 d = DrawableFactory.createTopItemBackground(getResources());
		drawables.add(d);
		bnChildName.setBackgroundDrawable(d);

		d = DrawableFactory.createMiddleItemBackground(getResources());
		drawables.add(d);
		bnChildBirthday.setBackgroundDrawable(d);

		d = DrawableFactory.createBottomItemBackground(getResources());
		drawables.add(d);
		bnChildGender.setBackgroundDrawable(d);

		bnChildName.titleView.setText("宝宝小名");
		bnChildBirthday.titleView.setText("宝宝生日");
		bnChildGender.titleView.setText("宝宝性别");

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, itemHeight);
		// Only the first row of the block gets a top margin, which separates one child's group
		// from the one before it; the other two rows sit flush.
		lp.topMargin = itemMargin;
		infoContainer.addView(bnChildName, lp);

		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, itemHeight);
		infoContainer.addView(bnChildBirthday, lp);

		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, itemHeight);
		infoContainer.addView(bnChildGender, lp);

		bnChildName.subtitleView.setText(childInfo.name());

		bnChildBirthday.subtitleView.setText(formatCalendar(childInfo.birthday()));

		// A child whose isBoy is false is shown as 女孩, any other as 男孩.
		if (!childInfo.isBoy()) {
			bnChildGender.subtitleView.setText("女孩");
		} else {
			bnChildGender.subtitleView.setText("男孩");
		}

		// The rows only display values and get no click listener here, so their arrows are hidden
		// while still keeping their space.
		bnChildName.arrowView.setVisibility(View.INVISIBLE);
		bnChildBirthday.arrowView.setVisibility(View.INVISIBLE);
		bnChildGender.arrowView.setVisibility(View.INVISIBLE);
	}

	private void findViews() {
		navBar = (SDNavigationBar) findViewById(R.id.navigationBar);
		contentView = findViewById(R.id.otherInfo);
		infoContainer = (LinearLayout) findViewById(R.id.infoContainer);
		nameView = (TextView) findViewById(R.id.texvFriendName);
		remarkView = (TextView) findViewById(R.id.texvRemarkName);
		identityView = (TextView) findViewById(R.id.texvShenfen);
		dropNumberView = (TextView) findViewById(R.id.texvDropNumber);
		loadFailView=(ViewLoadFailNew) findViewById(R.id.viewLoadFail);
	}

	private void loadBackground() {
		background = DrawableFactory.createPageBackground(getResources());
		findViewById(R.id.background).setBackgroundDrawable(background);
	}

	/**
	 * Fills the header text views from friendInfo and appends the child rows; it runs only from a
	 * successful family query.
	 */
	private void bindData() {
		nameView.setText(friendInfo.nickName());
		if (TextUtils.isEmpty(friendInfo.remarkName())) {
			remarkView.setVisibility(View.GONE);
		} else {
			remarkView.setText("备注名称:" + friendInfo.remarkName());
		}

		// A friend's identity is its remark name.
		if (TextUtils.isEmpty(friendInfo.remarkName())) {
			identityView.setVisibility(View.GONE);
		} else {
			identityView.setText("身份:" + friendInfo.remarkName());
		}

		dropNumberView.setText("水滴号:" + friendInfo.id());

		// Children are appended after whatever rows the layout already holds, in the order
		// the friend's family lists them.
		for (int i = 0; i < childList.childCount(); ++i) {
			addChildRow(childList.getChildAt(i));
		}
	}

	private void bindListeners() {
		loadFailView.setOnLoadFailRetryClickedListener(this);
		navBar.getLeftBn().setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// A back press first closes a visible progress HUD and leaves the page open; only a second
		// press, with no HUD, finishes the activity.
		if (SDProgressHUD.isShowing(this))
			SDProgressHUD.dismiss(this);
		else
			super.onBackPressed();
	}

	@Override
	public void onLoadFailRetryClicked() {
		// Retry swaps the failure view back for the content and loads the friend's family again.
		loadFailView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		SDProgressHUD.showProgressHUB(this);
		childList.queryFriendFamily(this);
	}

	@Override
	public void onGotFriendFamily(boolean res, String tips) {
		// The HUD shown before the query is closed whether the query succeeded or failed.
		SDProgressHUD.dismiss(this);
		if (res) {
			bindData();
		} else {
			// On failure the content is hidden and the retry view shown; onLoadFailRetryClicked
			// reverses this.
			contentView.setVisibility(View.GONE);
			loadFailView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_nav_button:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_info);
		drawables = new ArrayList();

		// A missing extra reads as -1, and the page closes before any view or manager is set up.
		long fid = this.getIntent().getLongExtra("friend id", -1);
		if (fid == -1) {
			finish();
			return;
		}

		// The lookup's result is dereferenced directly, so the id must belong to a known friend.
		friendInfo = ShuiDi.controller().getFriendManager().friendList().getFriendWithID(fid);
		childList = new FriendTimeLineManager(fid);
		// Row sizes are read here, before the family query starts, because addChildRow needs them
		// once the callback arrives.
		itemHeight = getResources()
				.getDimensionPixelSize(R.dimen.other_info_rect);
		itemMargin = getResources().getDimensionPixelSize(
				R.dimen.default_row_spacing);

		// findViews must run first, since loadBackground and bindListeners use the views it looks
		// up.
		findViews();
		loadBackground();
		bindListeners();
		// The page is filled once the friend's family, with its children, has been loaded.
		SDProgressHUD.showProgressHUB(this);
		childList.queryFriendFamily(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Each DrawableFactory drawable made for this page is released before the activity is torn
		// down.
		DrawableFactory.release(background);
		for (Iterator<ButtonDrawable2> iterator = drawables.iterator(); iterator
				.hasNext();) {
			ButtonDrawable2 d = iterator.next();
			DrawableFactory.release(d);
		}
		super.onDestroy();
	}

}
