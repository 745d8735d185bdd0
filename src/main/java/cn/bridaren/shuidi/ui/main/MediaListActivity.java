/*
 * Base screen for picking some of the selected child's medias; a subclass supplies onRightBnClick
 * and may supply a hint view. onCreate loads the medias once from the media manager of the child's
 * family. It fills a grid whose adapter reads both medias and selectedMedias, so a toggle followed
 * by notifyDataSetChanged is enough to redraw the dimming. selectedMedias keeps picks in tap order
 * and holds each media at most once.
 */
package cn.bridaren.shuidi.ui.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;
import cn.bridaren.shuidi.ui.widget.ViewImediaSquareImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the selected child's medias for a batch action: a tap toggles a media in selectedMedias,
 * the nav bar's left button closes the screen and its right button calls onRightBnClick.
 */
public abstract class MediaListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	protected SDNavigationBar navBar;
	protected List<IMedia> medias;
	protected List<IMedia> selectedMedias = new ArrayList<IMedia>();
	protected BaseAdapter adapter;

	public abstract void onRightBnClick();

	/**
	 * A view shown above the grid; null shows none.
	 */
	protected View createHintView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_list);
		navBar = (SDNavigationBar) findViewById(R.id.navigationBar);
		navBar.getLeftBn().setOnClickListener(this);
		navBar.getRightBn().setOnClickListener(this);

		// The selected child is used without a null check, so a child must be selected before this
		// screen opens.
		ChildInfo child = ShuiDi.controller().getChildManager().getSelectedChild();
		medias = ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId());

		View hint = createHintView();
		if (hint != null)
			((LinearLayout) findViewById(R.id.hintContainer)).addView(hint);

		GridView grid = (GridView) findViewById(R.id.gridView);
		adapter = new MediaAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == navBar.getLeftBn())
			finish();
		else if (v == navBar.getRightBn())
			onRightBnClick();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IMedia m = medias.get(position);
		// remove returns false when the media was not selected, so one call both clears a selected
		// media and tells when to add an unselected one; a second tap undoes the first.
		if (!selectedMedias.remove(m))
			selectedMedias.add(m);
		adapter.notifyDataSetChanged();
	}

	private class MediaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return medias.size();
		}

		@Override
		public Object getItem(int position) {
			return medias.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are cast directly, which holds because getView only ever returns this
			// type.
			ViewImediaSquareImageView v = convertView != null ? (ViewImediaSquareImageView) convertView
					: new ViewImediaSquareImageView(MediaListActivity.this);
			IMedia m = medias.get(position);
			v.setItem(m, position);
			// Selected medias are dimmed.
			v.setAlpha(selectedMedias.contains(m) ? 0.4f : 1f);
			return v;
		}
	}
}
