/*
 * Toolbar that inflates its six buttons from a layout into itself and exposes them as public
 * fields. A caller can then wire one click listener to all of them and tell them apart by view id.
 */
package cn.bridaren.shuidi.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;

public class MediaBrowserToolbar extends LinearLayout {

	public MediaBrowserToolbar(Context context) {
		super(context);
		initViews();
	}
	
	public MediaBrowserToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@SuppressLint("NewApi")
	public MediaBrowserToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * These are filled by initViews in every constructor. Each one is null if the inflated layout
	 * lacks its id.
	 */
	public View sinaButton;
	public View qzoneButton;
	public View tencentButton;
	public View moreButton;

	public View firstExtraButton;
	public View secondExtraButton;

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With attachToRoot set to true, the inflated views become children of this LinearLayout,
		// which is why the findViewById calls below find them.
		inflater.inflate(R.layout.media_browser_toolbar, this, true);

		sinaButton = findViewById(R.id.btnShareSina);
		qzoneButton = findViewById(R.id.btnShareQZone);
		tencentButton = findViewById(R.id.btnShareTencent);
		moreButton = findViewById(R.id.btnShareMore);
		firstExtraButton = findViewById(R.id.extra1);
		secondExtraButton = findViewById(R.id.extra2);
	}

	/**
	 * Applies one listener to all six buttons. Each lookup must have found its view, or this call
	 * throws a NullPointerException.
	 */
	public void setToolbarBnClickListener(OnClickListener listener) {
		sinaButton.setOnClickListener(listener);
		qzoneButton.setOnClickListener(listener);
		tencentButton.setOnClickListener(listener);
		moreButton.setOnClickListener(listener);
		firstExtraButton.setOnClickListener(listener);
		secondExtraButton.setOnClickListener(listener);
	}
}
