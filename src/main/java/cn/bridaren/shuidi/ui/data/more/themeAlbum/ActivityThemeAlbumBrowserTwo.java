/*
 * Shows one theme album in a full-screen page viewer. open() puts the album in a static slot, and
 * onCreate takes it out once; if the activity is created again without a new open() call, it finds
 * the slot empty and finishes at once. onCreate sets the layout, then builds and attaches the page
 * view, then sets up the navigation bar, then wires the click listeners. The page view drives the
 * bar's visibility through a callback, and onDestroy releases it.
 */
package cn.bridaren.shuidi.ui.data.more.themeAlbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

public class ActivityThemeAlbumBrowserTwo extends ActivityClearDrawables implements View.OnClickListener {
	private static ThemeAlbum destAlbum;
	public static void open(Activity src, ThemeAlbum album) {
		destAlbum = album;
		Intent inetent = new Intent(src, ActivityThemeAlbumBrowserTwo.class);
		src.startActivity(inetent);
	}

	private static final int kTagRemovePage = 13;

	private static final int kTagEditText = 14;
	private static final int kTagConfirmRemove = 15;

	private static final int kTagCancel = 20;

	private static final int kTagRemoveVoice = 16;
	private static final int kTagConfirmRemoveVoice = 17;
	private static final int kTagNewVoice = 18;

	private NavigationBar navigationBar;
	private ThemeAlbum album;
	private VgPageManager vgPageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The slot is read and cleared straight away, so each open() call is used by only one
		// activity instance.
		album = destAlbum;
		destAlbum = null;
		if (album == null) {
			finish();
		} else {
			setContentView(R.layout.activity_theme_album_browser_two);
			getViews();
			initViews();
			setListener();
		}
	}

	private void getViews() {
		navigationBar = (NavigationBar) findViewById(R.id.navBar);
		navigationBar.setBackgroundColor(R.color.black_50);
		View viewRight = findViewById(R.id.viewRight);
		FrameLayout.LayoutParams lparams = (LayoutParams) viewRight.getLayoutParams();
		// Page taps come back here: switchNav flips the bar between VISIBLE and GONE, and hideNav
		// forces it to GONE.
		vgPageManager = new VgPageManager(this, album,new VgPageManager.NavListener() {
			
			@Override
			public void switchNav() {
				if (navigationBar.getVisibility() == View.VISIBLE) {
					navigationBar.setVisibility(View.GONE);
				} else {
					navigationBar.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void hideNav() {
				navigationBar.setVisibility(View.GONE);
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The right margin equals viewRight's layout width, so the pages stop at that view's left
		// edge instead of covering it.
		params.rightMargin = lparams.width;
		params.gravity = Gravity.LEFT;
		FrameLayout rootView = (FrameLayout) findViewById(R.id.rootView);
		rootView.addView(vgPageManager, params);
	}

	private void initViews() {
		// The page view was added to the root last and would draw above the bar, so the bar is
		// brought back to the front.
		navigationBar.bringToFront();
		if (album.editable()) {
			navigationBar.getRightBn().setVisibility(View.VISIBLE);
		} else {
			navigationBar.getRightBn().setVisibility(View.GONE);
		}
	}

	private void setListener() {
		navigationBar.getLeftBn().setOnClickListener(this);
		if (album.editable()) {
			navigationBar.getRightBn().setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		// This is null when onCreate finished early because no album was passed.
		if (vgPageManager != null) {
			vgPageManager.release();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Only the left (back) button is handled, and it closes the screen.
		switch (view.getId()) {
		case R.id.bnNavbarLeft:
			finish();
			break;
		}
	}
}
