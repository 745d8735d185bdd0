/*
 * Second step of a move or copy. It lists every editable child except the selected one as a button
 * and applies the operation to the media ids passed in. onCreate loads sizes, reads the "is move",
 * "is copy" and "select media ids" extras, and builds the buttons. Each button carries its child
 * id as a tag. A tap on a target groups the medias by their current media group, calls the
 * matching editor once per group, and finishes with RESULT_OK. That result is what closes the
 * first step. The button backgrounds are released in clearTargets both before a rebuild and on
 * destroy.
 */
package cn.bridaren.shuidi.ui.main;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.media.manager.MediaAll;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.child.ChildManager;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityMoveOrCopyMediaTo extends BaseActivity implements
		View.OnClickListener {
	private boolean isMove = false;
	private boolean isCopy = false;

	private SDNavigationBar navBar;
	private LinearLayout buttonContainer;
	private int textSize;
	private int itemHeight;

	private int[] mediaIds;
	
	private void loadDimens() {
		itemHeight = getResources().getDimensionPixelSize(R.dimen.childAlbum_item_height);
		textSize = getResources().getDimensionPixelSize(R.dimen.picWall_time_textSize);
	}

	/**
	 * Example: ids 5, 7 and 9 where 5 and 9 share group A and 7 is in group B give A→[5,9] and
	 * B→[7]. That is two editor calls, in the order each group was first seen, because
	 * LinkedHashMap keeps insertion order.
	 */
	private void moveOrCopyTo(long targetChild) {
		MediaAll bucket = ShuiDi.controller().getMediaAll();
		long currentChild = ShuiDi.controller().getChildManager().getSelectedChild().childId();
		Map<MediaGroup, List<IMedia>> medias = new LinkedHashMap<MediaGroup, List<IMedia>>();
		for (int mediaId : mediaIds) {
			IMedia item = bucket.mediaWithID(mediaId);
			// An id with no media is logged and skipped, so the rest of the batch still goes
			// through.
			if (item != null) {
				MediaGroup group = bucket.groupForChildMedia(currentChild, item);
				if (!medias.containsKey(group))
					medias.put(group, new ArrayList<IMedia>());
				medias.get(group).add(item);	
			}
			else {
				LogEx.e("get media ret null, id: " + mediaId);
			}
		}
		
		// Move takes priority when both flags are set. With neither set, nothing is changed, but
		// the result is still RESULT_OK and the screen still closes.
		if (isMove) {
			for (Map.Entry<MediaGroup, List<IMedia>> e : medias.entrySet())
				e.getKey().getEditor().moveMediaToOtherChild(e.getValue(), ShuiDi.controller().getChildManager().childWithId(targetChild));
		}
		else if (isCopy) {
			for (Map.Entry<MediaGroup, List<IMedia>> e : medias.entrySet())
				e.getKey().getEditor().copyMediaToOtherChild(e.getValue(), ShuiDi.controller().getChildManager().childWithId(targetChild));
		}
		
		setResult(RESULT_OK);
		finish();
	}
	
	private void populateTargets() {
		clearTargets();
		ChildManager rootBucket = ShuiDi.controller().getChildManager();
		ChildInfo currentChild = rootBucket.getSelectedChild();
		int buttonSpace = getResources().getDimensionPixelSize(R.dimen.childAlbum_item_space);
		ColorStateList textColors = getResources().getColorStateList(2130837857);
		List<ChildInfo> children = rootBucket.editableChilds();
		int childNum = children.size();
		for (int i = 0; i != childNum; ++i) {
			ChildInfo c = children.get(i);
			// The selected child is skipped, so media cannot be sent to the album it is already
			// in.
			if (c.childId() == currentChild.childId())
				continue;

			Button btn = new Button(this);
			btn.setOnClickListener(this);
			btn.setText(c.name() + "相册");
			btn.setTextColor(textColors);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// childId() is boxed to Long here, which is why onClick casts the tag to Long.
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
	 * The cast requires every child of buttonContainer to have a ButtonDrawable background. That
	 * holds only while populateTargets is the only code that adds views there.
	 */
	private void clearTargets() {
		int childCount = buttonContainer.getChildCount();
		for (int i = 0; i != childCount; ++i) {
			ButtonDrawable bd = (ButtonDrawable) buttonContainer.getChildAt(i)
					.getBackground();
			bd.release();
		}
		// Views are removed only after their drawables are released, because the loop walks the
		// children by index.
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
		
		Intent intent = getIntent();
		isMove = intent.getBooleanExtra("is move", false);
		isCopy = intent.getBooleanExtra("is copy", false);
		mediaIds = intent.getIntArrayExtra("select media ids");
		
		if (isMove) {
			navBar.titleView.setText("移动照片到");
		}
		else if (isCopy) {
			navBar.titleView.setText("复制照片到");
		}
		populateTargets();
	}

	@Override
	protected void onDestroy() {
		clearTargets();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.id_left_nav_button) {
			finish();
		} else {
			// Any view other than the back button is taken to be a target button with a Long tag.
			long targetChild = (Long) v.getTag();
			moveOrCopyTo(targetChild);
		}
	}
}
