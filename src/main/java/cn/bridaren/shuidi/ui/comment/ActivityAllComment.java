/*
 * Shows the list of comment messages held by the app-wide message center, and opens the screen for
 * whatever a tapped entry belongs to. onCreate builds two decorative layer bitmaps from resource
 * dimensions and fetches the shared MessageCenter. It then wires the views, the CommentAdapter and
 * the listeners, and finally asks the center to update. The center reports back through
 * onMessageListUpdate, which redraws the list. The update listener is set on the shared center and
 * cleared in onDestroy, so the finished screen no longer receives updates.
 */
package cn.bridaren.shuidi.ui.comment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.album.QueryAlbum;
import cn.bridaren.shuidi.background.messageCenter.IMessageCenter;
import cn.bridaren.shuidi.background.messageCenter.IMessageItem;
import cn.bridaren.shuidi.background.messageCenter.MessageCenter;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.data.more.album.ActivityDynamicAlbumDesc;
import cn.bridaren.shuidi.ui.data.more.themeAlbum.ActivityThemeAlbumDesc;
import cn.bridaren.shuidi.ui.data.record.ActivityRecordDesc;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

/**
 * The activity itself handles nav-button clicks, row taps and message-center updates, so all three
 * paths arrive on this one object.
 */
public class ActivityAllComment extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IMessageCenter.UpdateListener {
	private ListView commentList;
	private SDNavigationBar navigationBar;
	/**
	 * The shared MessageCenter taken from ShuiDi in onCreate; onItemClick looks up tapped rows in
	 * it by position.
	 */
	MessageCenter commentDataSource;
	private CommentAdapter adapter;
	/**
	 * The decoration bitmaps are built in onCreate and released in onDestroy.
	 */
	ButtonDrawable2 topDecoration;
	ButtonDrawable2 bottomDecoration;

	private void initViews() {
		commentList = (ListView) findViewById(R.id.all_comment_list);

		navigationBar = (SDNavigationBar) findViewById(R.id.navigation_bar);
	}

	private void initAdapter() {
		adapter = new CommentAdapter(this);

		commentList.setAdapter(adapter);
	}

	private void bindListeners() {
		navigationBar.getLeftBn().setOnClickListener(this);

		commentList.setOnItemClickListener(this);

		// This is registered after initAdapter, so an update callback always finds the adapter
		// already created.
		commentDataSource.setUpdateListener(this);
	}

	@Override
	public void onMessageListUpdate() {
		// This only tells the ListView its data changed; nothing is copied into the adapter here.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// While the progress HUD is up, Back is swallowed, so the screen cannot close in the
		// middle of an operation.
		if (!SDProgressHUD.isShowing(this)) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_nav_button:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_comment);

		topDecoration = new ButtonDrawable2();
		Bitmap topDecorationIcon = DrawableFactory.decodeBitmap(getResources(),
				R.drawable.bg_layer_top);
		Resources r = getResources();
		// These are pixel sizes taken from dimension resources, already scaled for the screen
		// density.
		int bj = r.getDimensionPixelSize(R.dimen.bg_layer_top_y);
		int bkPadding = r.getDimensionPixelSize(R.dimen.bg_layer_selected_padding);
		int wPadding = r.getDimensionPixelSize(R.dimen.bg_layer_white_padding);
		int shadowHeight = r.getDimensionPixelSize(R.dimen.bg_layer_shadow_height);

		topDecoration.setBitmap(topDecorationIcon, bkPadding, bj, shadowHeight, wPadding);

		int bottomShadowHeight = r.getDimensionPixelSize(R.dimen.bg_layer_bottom_shadow_height);
		int bottomY = r.getDimensionPixelSize(R.dimen.bg_layer_bottom_y);
		int bottomPadding = r.getDimensionPixelSize(R.dimen.bg_layer_without_image_padding);
		int whiteBottomPadding = r.getDimensionPixelSize(R.dimen.bg_layer_bottom_white_padding);
		bottomDecoration = new ButtonDrawable2();
		Bitmap shadowIcon = DrawableFactory.decodeBitmap(getResources(), R.drawable.bg_layer_bottom);
		bottomDecoration.setBitmap(shadowIcon, bottomPadding, bottomShadowHeight,
				whiteBottomPadding, bottomY);

		// The center must be set before bindListeners registers on it and before update() is
		// called below.
		commentDataSource = ShuiDi.instance().getMessageCenter();

		initViews();
		initAdapter();
		bindListeners();

		// The update is requested only after the listener is registered, so a finished update can
		// reach onMessageListUpdate.
		commentDataSource.update();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// This frees the decoration bitmaps before the activity is torn down.
		topDecoration.release();
		bottomDecoration.release();
		super.onDestroy();
		// Clearing the listener on the shared center stops it from calling back into this finished
		// activity.
		commentDataSource.setUpdateListener((IMessageCenter.UpdateListener) null);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The row position is used directly as the center's index, because this list adds no
		// header rows.
		IMessageItem ci = commentDataSource.itemAtIndex(i);

		// Each message type opens a different screen keyed by ownerID. Media goes through an
		// Intent extra "media_server_id", which ActivityMediaComment.loadTargetMedia reads. Any
		// other type does nothing.
		if (IMessageItem.Type.kMedia == ci.type()) {
			Intent intent = new Intent(this, ActivityMediaComment.class);
			intent.putExtra("media_server_id", ci.ownerID());
			startActivity(intent);
		}
		else if (IMessageItem.Type.kShowDynamicAlbum == ci.type()) {
			ActivityDynamicAlbumDesc.open(this, new QueryAlbum(ci.ownerID()));
		}
		else if (IMessageItem.Type.kRecord == ci.type()) {
			ActivityRecordDesc.open(this, ci.ownerID());
		}
		else if(IMessageItem.Type.kShowThemeAlbum == ci.type()){
			ActivityThemeAlbumDesc.open(this, ci.ownerID());
		}
	}
}
