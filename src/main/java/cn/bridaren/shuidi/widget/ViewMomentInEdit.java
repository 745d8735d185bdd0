/*
 * Shows one moment row in edit mode: up to three photo tiles taken as a window of a shared media
 * list, a description box toggled by a checkbox, and separator lines drawn in onDraw. buildSize
 * must run before any instance is made, since the tiles' size and spacing come from the static
 * sizes it computes. setPhotos fills the tiles from medias starting at indexStart and keeps the
 * shown ids in moment, which getMomentInfo and getMedias hand out. Removal, drags and photo
 * picking go to the parent, which must be a ViewMomentContainer, using indices into the shared
 * list (indexStart plus tile position).
 */
package cn.bridaren.shuidi.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.entity.MomentInfo;

import java.util.ArrayList;

public class ViewMomentInEdit extends LinearLayout implements View.OnClickListener, View.OnTouchListener
		, GestureDetector.OnGestureListener{
	private static final String TAG = "ViewMomentInEdit";
	/**
	 * Side length in pixels of each square tile, set by buildSize; it stays 0 until then.
	 */
	public static int sPhotoViewSize;
	private static int sLeftSize;// 编辑按钮大小
	private static int sRightSize;// 右边拖动按钮大小
	private static int sPhotoSpace;// 图片之间留空
	private static int sSeparateLeftRight;// 横线距左右空格

	private static final int kPhotoCountOneLine = 3;// 一行多少个图片
	/**
	 * The alpha byte is zero, so onDraw sets each line's opacity with setAlpha after setColor.
	 */
	private static final int kColorBegin = 0x00B5BEBD;// 横线颜色开始

	private ViewPhotoInMomentInEdit[] photoViews;
	private LinearLayout photoContainerView;
	private Paint paint;
	private EditText editDesc;
	private CheckBox cbShowDesc;
	private GestureDetector gestureDetector;
	private ViewPhotoInMomentInEdit movingPhotoView;// 正在拖动的照片
	/**
	 * Position of the dragged photo's id in moment, found with indexOf; -1 before any drag.
	 */
	private int movingPhotoIndex = -1;// 正在拖动的照片在用户选择照片的index
	/**
	 * Public flag read only in onDraw: true draws four-pixel borders at top and bottom, false
	 * draws the inset separator.
	 */
	public boolean isFloating = false;
	private int mediaCount = 0;
	/**
	 * Offset of the first tile within the shared media list passed to setPhotos; removePhoto adds
	 * the tile position to it.
	 */
	private int indexStart = 0;
	private ArrayList<Long> moment = new ArrayList<Long>();

	public ViewMomentInEdit(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.view_album_moment_in_edit,
				this, true);

		photoContainerView = (LinearLayout) findViewById(R.id.firstRowContainer);

		// Long press is off, so a held press reaches onShowPress, which starts a row drag.
		gestureDetector = new GestureDetector(context, this, null);
		gestureDetector.setIsLongpressEnabled(false);
		cbShowDesc = (CheckBox) findViewById(R.id.cbShowTextView);
		editDesc = (EditText) findViewById(R.id.editMomentDesc);
		editDesc.setVisibility(View.GONE);
		cbShowDesc.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked == true){//选中
					editDesc.setVisibility(VISIBLE);
				}else{
					// Unchecking hides the box and picks the with-text or no-text checkbox
					// background by whether anything was typed.
					editDesc.setVisibility(View.GONE);
					String inputDesc = editDesc.getText().toString();
					if(inputDesc ==null || inputDesc.equals("")){
						cbShowDesc.setBackgroundResource(R.drawable.bn_edit_album_no_txt_selector);
					}else{
						cbShowDesc.setBackgroundResource(R.drawable.bn_edit_album_has_txt_selector);
					}
				}
			}
		});
		paint = new Paint();

		// Tiles are built with sPhotoViewSize, so buildSize must already have run; with a size of
		// 0 the tiles get zero width and height.
		photoViews = new ViewPhotoInMomentInEdit[3];// 初始化3张照片
		for (int i = 0; i != 3; ++i) {
			photoViews[i] = createViewPhoto();
			photoContainerView.addView(photoViews[i]);
		}

		setWillNotDraw(false);// 调用onDraw函数
	}

	public int mediaStartIndex() {
		return indexStart;
	}

	public int mediaCount() {
		return mediaCount;
	}

	/**
	 * Computes shared pixel sizes from dimension resources and the shorter screen side, so the
	 * tile size is the same in portrait and landscape.
	 */
	public static void buildSize(Activity activity) {
		Resources res = activity.getResources();
		int sPaddingLeft = res.getDimensionPixelSize(R.dimen.edit_sheet_zero_margin);
		int sPaddingRight = res
				.getDimensionPixelSize(R.dimen.edit_album_moment_right_padding);
		sRightSize = res
				.getDimensionPixelSize(R.dimen.edit_album_moment_right_move_size);
		sLeftSize = res
				.getDimensionPixelSize(R.dimen.edit_album_moment_text_button_size);
		sPhotoSpace = res
				.getDimensionPixelSize(R.dimen.edit_album_moment_photo_space);
		sSeparateLeftRight = res
				.getDimensionPixelSize(R.dimen.edit_album_moment_left_padding);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 根据屏幕尺寸 计算照片的大小
		int leader = dm.widthPixels < dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		// Example: shorter side 1080, paddings 0 and 30, right 90, left 90, space 15 gives
		// (1080-0-30-90-90-30)/3 = 280; integer division drops any remainder.
		sPhotoViewSize = (leader - sPaddingLeft - sPaddingRight - sRightSize
				- sLeftSize - sPhotoSpace * 2) / kPhotoCountOneLine;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		// Lines at y 0..3 and h-3..h get alpha 64, 128, 192, 255, so each border fades toward the
		// outer edge.
		if (isFloating){
			paint.setColor(kColorBegin);

			paint.setAlpha(64);
			canvas.drawLine(0.0f, 0.0f, w, 0.0f, paint);
			canvas.drawLine(0.0f, h, w, h, paint);

			paint.setAlpha(128);
			canvas.drawLine(0.0f, 0 + 1.0f, w, 0 + 1.0f, paint);
			canvas.drawLine(0.0f, h - 1, w, h - 1, paint);

			paint.setAlpha(192);
			canvas.drawLine(0.0f, 0 + 2.0f, w, 0 + 2.0f, paint);
			canvas.drawLine(0.0f, h - 2, w, h - 2, paint);

			paint.setAlpha(255);
			canvas.drawLine(0.0f, 0 + 3.0f, w, 0 + 3.0f, paint);
			canvas.drawLine(0.0f, h - 3, w, h - 3, paint);
		}else{
			// A grey line at h-1 with a white line at h below it, both inset by sSeparateLeftRight
			// on each side.
			paint.setColor(Color.rgb(181, 190, 189));
			canvas.drawLine(sSeparateLeftRight, h - 1, w - sSeparateLeftRight, h - 1, paint);
			paint.setColor(Color.WHITE);
			canvas.drawLine(sSeparateLeftRight, h, w - sSeparateLeftRight, h, paint);
		}
	}

	/**
	 * Shows medias[indexStart .. indexStart+mediaCount-1] in the first tiles and hides the rest as
	 * INVISIBLE so they keep their space; indexStart+mediaCount must not pass the list size or get
	 * throws. Example: indexStart 3, mediaCount 2 shows medias 3 and 4 and hides tile 2.
	 */
	public void setPhotos(int indexStart, int mediaCount,
			ArrayList<Long> medias) {
		moment.clear();
		this.indexStart = indexStart;
		this.mediaCount = mediaCount;
		for (int i = 0; i != 3; ++i) {
			if (i < mediaCount) {
				Long media = medias.get(i + indexStart);
				photoViews[i].setPhoto(media);
				photoViews[i].setVisibility(VISIBLE);
				moment.add(media);
			} else {
				photoViews[i].setPhoto(null);
				photoViews[i].setVisibility(INVISIBLE);
			}
		}
	}

	/**
	 * Sets the text and collapses the box; the checked state of the checkbox is not changed.
	 */
	public void setDesc(String text) {
		editDesc.setText(text);
		setDescVisibility(text);
	}

	public void setDescGone() {
		editDesc.setVisibility(View.GONE);
	}

	/**
	 * Always hides the box; the argument only picks the checkbox background, null or empty giving
	 * the no-text one.
	 */
	public void setDescVisibility(String inputDesc) {
		editDesc.setVisibility(View.GONE);
		if(inputDesc ==null || inputDesc.equals("")){
			cbShowDesc.setBackgroundResource(R.drawable.bn_edit_album_no_txt_selector);
		}else{
			cbShowDesc.setBackgroundResource(R.drawable.bn_edit_album_has_txt_selector);
		}
	}

	/**
	 * Returns null for a row with no photos. The info's medias is this view's own list, so a later
	 * setPhotos clears and refills it.
	 */
	public MomentInfo getMomentInfo() {
		if (moment.isEmpty()) {
			return null;
		}

		MomentInfo md = new MomentInfo();
		md.desc = editDesc.getText().toString();
		md.medias = moment;

		return md;
	}

	/**
	 * Ignored for an empty row; otherwise sets the text and uses the has-text background whatever
	 * desc holds.
	 */
	public void setMomentInfo(String desc) {
		if (moment.isEmpty()) {
			return;
		}
		editDesc.setText(desc);
		cbShowDesc.setBackgroundResource(R.drawable.bn_edit_album_has_txt_selector);
	}

	public ArrayList<Long> getMedias() {
		return moment.isEmpty() ? null : moment;
	}

	/**
	 * Maps the tile back to its index in the shared list (indexStart + tile) and lets the
	 * container remove it; a view not in this row falls through to the assert.
	 */
	public void removePhoto(ViewPhotoInMomentInEdit photoView) {
		for (int i = 0; i != 3; ++i) {
			if (photoView == photoViews[i]) {
				this.getContainer().removeMediaAt(indexStart + i, this);
				return;
			}
		}
		assert (false);
	}

	/**
	 * Square tile of sPhotoViewSize with sPhotoSpace to its right.
	 */
	private ViewPhotoInMomentInEdit createViewPhoto() {
		ViewPhotoInMomentInEdit view = new ViewPhotoInMomentInEdit(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				sPhotoViewSize, sPhotoViewSize);
		lp.rightMargin = sPhotoSpace;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Finds the first hidden tile among the first mediaCount, the placeholder left by
	 * setMediaToVirtual or beginMovePhoto; -1 if none.
	 */
	public int indexOfVirtualMedia() {
		for (int i = 0; i != mediaCount; ++i) {
			if (photoViews[i].getVisibility() == INVISIBLE) {
				return i;
			}
		}

		assert (false);
		return -1;
	}

	/**
	 * Makes the first hidden tile among the first mediaCount visible again; only one is shown per
	 * call.
	 */
	public void releaseVirtualToReal() {
		for (int i = 0; i != mediaCount; ++i) {
			if (photoViews[i].getVisibility() == INVISIBLE) {
				photoViews[i].setVisibility(VISIBLE);
				return;
			}
		}
		assert (false);
	}

	/**
	 * Hides a tile while keeping its space, making it the placeholder the two methods above look
	 * for.
	 */
	public void setMediaToVirtual(int index) {
		photoViews[index].setVisibility(INVISIBLE);
	}

	/**
	 * Maps x to a slot by splitting the container width into thirds, clamped to the last filled
	 * slot; y is unused, x left of the container gives 0, and mediaCount 0 gives -1. Example:
	 * container from 20 to 920 has thirds of 300, so x 500 falls in slot 1, which becomes 0 when
	 * mediaCount is 1.
	 */
	public int getIndexOfPoint(int x, int y) {
		int cl = photoContainerView.getLeft();
		int ct = photoContainerView.getTop();
		int cr = photoContainerView.getRight();
		int cb = photoContainerView.getBottom();

		int destLoc = 0;// photoContainerView 和 photoViews坐标是统一的

		if (x >= cl) {
			int oneW = (cr - cl) / 3;

			if (x < cl + oneW) {
				destLoc = 0;
			} else if (x < cl + oneW + oneW) {
				destLoc = 1;
			} else {
				destLoc = 2;
			}

			if (destLoc >= mediaCount) {
				destLoc = mediaCount - 1;
			}
		}

		return destLoc;
	}

	/**
	 * Records the dragged tile and its photo's index in moment, hands both to the container, then
	 * hides the tile so its slot stays empty during the drag.
	 */
	public void beginMovePhoto(ViewPhotoInMomentInEdit photoView, MotionEvent ev) {
		movingPhotoView = photoView;
		movingPhotoIndex = moment.indexOf(photoView.getPhoto());
		getContainer().onPhotoBeginMove(movingPhotoView, this, movingPhotoIndex, ev);
		movingPhotoView.setVisibility(INVISIBLE);
	}

	/**
	 * Asks the container to pick photos, passing the free slot count, e.g. 3 - 1 = 2 for a row
	 * holding one photo.
	 */
	@Override
	public void onClick(View v) {
		getContainer().wantSelectPhoto(this,
				3 - moment.size());
	}

	/**
	 * Casts the direct parent, so this view must be added straight to a ViewMomentContainer or the
	 * cast fails.
	 */
	private ViewMomentContainer getContainer() {
		return (ViewMomentContainer) getParent();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true from onDown makes the detector consume the down event, so later events of
		// the gesture keep arriving.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// A press held briefly without moving starts dragging the whole row through the container.
		getContainer().onMomentBeginMove(this, e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

};
