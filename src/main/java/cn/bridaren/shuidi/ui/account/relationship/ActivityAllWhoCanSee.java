/*
 * Lists the people who can see the user's album. onCreate wires the views and list header, shows a
 * progress dialog and asks the shared FamilyManager for the visit info of the user's own family,
 * passing this activity as the listener. notifyResult closes the dialog. On success it fills
 * persons from the manager's visitors and updates the header count; on failure it shows the
 * load-fail view, whose retry repeats the same request. Back is ignored while the dialog is up,
 * and onDestroy frees the blur helper and the page background.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.ui.graphics.BlurHelper;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.FamilyManager;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.views.LoadFailRetryListener;
import cn.bridaren.shuidi.ui.views.ViewLoadFailNew;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

import java.util.ArrayList;

public class ActivityAllWhoCanSee extends BaseActivity implements
		View.OnClickListener, FamilyManager.OnGetVisitInfoListener, LoadFailRetryListener {
	private ListView listView;
	private SDNavigationBar navigationBar;
	private PersonListAdapter adapter;
	/**
	 * Shared FamilyManager from the controller; it both runs the visit-info request and holds the
	 * visitors read back in notifyResult.
	 */
	private FamilyManager loader;
	/**
	 * Visitors from the last successful load; replaced as a whole on each success and null before
	 * the first one.
	 */
	ArrayList persons;
	BlurHelper blurHelper;
	private PersonListHeaderView headerView;
	private ButtonDrawable2 backgroundDrawable;
	private ViewLoadFailNew loadFailView;

	private void findViews() {
		this.listView = ((ListView) findViewById(R.id.listView));
		this.navigationBar = ((SDNavigationBar) findViewById(R.id.navigationBar));
		this.loadFailView = ((ViewLoadFailNew) findViewById(R.id.loadFail));
	}

	private void initViews() {
		// On older platform versions a ListView accepts headers only before setAdapter, so this
		// order matters; the header holds the prompt TextView that notifyResult rewrites.
		this.headerView = new PersonListHeaderView(this, this);
		this.listView.addHeaderView(this.headerView);
		this.adapter = new PersonListAdapter(this);
		this.listView.setAdapter(this.adapter);

		this.backgroundDrawable = DrawableFactory.createPageBackground(getResources());
		findViewById(R.id.content).setBackgroundDrawable(
				this.backgroundDrawable);
	}

	private void setListeners() {
		this.navigationBar.getLeftBn().setOnClickListener(this);
		this.loadFailView.setOnLoadFailRetryClickedListener(this);
	}

	@Override
	public void notifyResult(boolean success, String errorInfo) {
		// Dismissed on both outcomes, so every request here is preceded by showProgressHUB.
		SDProgressHUD.dismiss(this);
		if (success) {
			ArrayList loadedPersons = this.loader.getVisitors();
			this.persons = loadedPersons;
			this.adapter.notifyDataSetChanged();
			// With 3 visitors the prompt reads 以下3个人可以看到你的相册, "the following 3 people can see your
			// album".
			int count = loadedPersons.size();
			((TextView) this.headerView.findViewById(R.id.prompt))
					.setText("以下" + count + "个人可以看到你的相册");
		} else {
			// The list keeps whatever it showed before.
			this.loadFailView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadFailRetryClicked() {
		SDProgressHUD.showProgressHUB(this);
		// The retry view is hidden while the new load runs.
		this.loadFailView.setVisibility(View.GONE);
		this.loader.getVisitInfo(ShuiDi.controller().getMyFamily().familyId(), this);
	}

	@Override
	public void onBackPressed() {
		// While the progress dialog is up the back key does nothing, so the screen cannot close
		// before notifyResult arrives.
		if (!SDProgressHUD.isShowing(this))
			super.onBackPressed();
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
		setContentView(R.layout.activity_all_who_can_see);
		this.loader = ShuiDi.controller().getFamilyManager();
		this.blurHelper = new BlurHelper();
		// The water image is decoded once and handed to the blur helper, which onDestroy releases.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.water);
		this.blurHelper.setBitmap(bitmap, 15, 15);
		findViews();
		initViews();
		setListeners();
		// The dialog is shown before loading starts, because notifyResult always dismisses it.
		SDProgressHUD.showProgressHUB(this);
		this.loader.getVisitInfo(ShuiDi.controller().getMyFamily().familyId(), this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		this.blurHelper.release();
		DrawableFactory.releasePageBackground(this.backgroundDrawable);
		super.onDestroy();
	}
}
