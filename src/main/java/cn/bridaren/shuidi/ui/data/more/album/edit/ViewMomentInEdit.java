/*
 * A row in the album editor that shows one "moment": up to three photo slots taken from a shared
 * media list, plus an optional description editor toggled by a checkbox. The static sizes must be
 * computed by buildSize before any row is constructed, because the constructor uses them to size
 * each slot. setPhotos binds a window of the shared list starting at indexStart. Removal, requests
 * to add photos, and drag moves are all forwarded to the parent, which must be a
 * ViewMomentContainer. During a drag, an INVISIBLE slot serves as a "virtual" placeholder;
 * indexOfVirtualMedia, setMediaToVirtual and releaseVirtualToReal find, create and restore it.
 */
package cn.bridaren.shuidi.ui.data.more.album.edit;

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
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.ArrayList;

class ViewMomentInEdit extends LinearLayout implements View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    @SuppressWarnings("unused")
    private static final String TAG = ViewMomentInEdit.class.getSimpleName();

    /**
     * Number of slots per row; getIndexOfPoint and onClick also assume three.
     */
    private static final int kPhotoCountOneLine = 3;
    /**
     * RGB with no alpha byte; onDraw always sets the alpha explicitly after using it. It is the
     * same colour as the separator drawn in the non-floating case.
     */
    private static final int kColorBegin = 0xB5BEBD;

    /**
     * These sizes are shared by every row and stay 0 until buildSize runs.
     */
    private static int sLeftSize;
    private static int sRightSize;
    private static int sPhotoSpace;
    private static int sSeparateLeftRight;

    public static int sPhotoViewSize;

    private ViewPhotoInMomentInEdit[] photoViews;
    private LinearLayout photoContainerView;
    private EditText editDesc;
    private CheckBox cbShowDesc;
    private Paint paint;

    /**
     * Row-local position in moment of the photo being dragged; starts at -1.
     */
    private int movingPhotoIndex = -1;
    private ViewPhotoInMomentInEdit movingPhotoView;
    private GestureDetector gestureDetector;

    /**
     * 内容
     */
    public boolean isFloating = false;
    /**
     * The media shown in this row, in slot order. getMomentInfo and getMedias hand out this same
     * list, and setPhotos clears and refills it.
     */
    private ArrayList<IMedia> moment;
    /**
     * Must not exceed kPhotoCountOneLine, since the virtual-slot methods index photoViews up to
     * this count.
     */
    private int mediaCount = 0;
    private int indexStart = 0;

    public int mediaStartIndex() {
        return indexStart;
    }

    public int mediaCount() {
        return mediaCount;
    }

    public ViewMomentInEdit(Context context) {
        super(context);

        moment = new ArrayList<IMedia>();
        LayoutInflater.from(context).inflate(R.layout.view_album_moment_in_edit, this, true);

        photoContainerView = (LinearLayout) findViewById(R.id.firstRowContainer);
        // Long press is disabled so that a held finger is reported only through onShowPress, which
        // starts a row drag.
        gestureDetector = new GestureDetector(context, this, null);
        gestureDetector.setIsLongpressEnabled(false);

        cbShowDesc = (CheckBox) findViewById(R.id.cbShowTextView);
        editDesc = (EditText) findViewById(R.id.editMomentDesc);
        editDesc.setVisibility(GONE);

        // Unchecking collapses the editor and switches the button background to show whether any
        // description text was entered.
        cbShowDesc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    editDesc.setVisibility(VISIBLE);
                else {
                    editDesc.setVisibility(GONE);
                    String growthRecordText = editDesc.getText().toString();
                    if(growthRecordText == null || growthRecordText.equals(""))
                        cbShowDesc.setBackgroundResource(R.drawable.bn_edit_album_no_txt_selector);
                    else
                        cbShowDesc.setBackgroundResource(R.drawable.bn_edit_album_has_txt_selector);
                }
            }
        });

        paint = new Paint();

        photoViews = new ViewPhotoInMomentInEdit[kPhotoCountOneLine];
        // The three slots are created once and reused; setPhotos only rebinds and shows or hides
        // them.
        for (int i = 0; i != kPhotoCountOneLine; i++) {
            photoViews[i] = createViewPhoto();
            photoContainerView.addView(photoViews[i]);
        }

        // A LinearLayout skips onDraw unless this flag is cleared, and the separators below would
        // not appear.
        setWillNotDraw(false);
    }

    public static void buildSize(Activity context) {
        Resources r = context.getResources();

        int sPaddingLeft = r.getDimensionPixelSize(R.dimen.edit_album_photo_left);
        int sPaddingRight = r.getDimensionPixelSize(R.dimen.edit_album_moment_right_padding);
        sRightSize = r.getDimensionPixelSize(R.dimen.edit_album_moment_right_move_size);
        sLeftSize = r.getDimensionPixelSize(R.dimen.edit_album_moment_text_button_size);
        sPhotoSpace = r.getDimensionPixelSize(R.dimen.edit_album_moment_photo_space);
        sSeparateLeftRight = r.getDimensionPixelSize(R.dimen.edit_album_moment_left_padding);


        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses the shorter screen side, so slots keep the same size in either orientation.
        int w = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        // Whatever width remains after paddings, side buttons and two gaps is split three ways and
        // truncated. Example: 720 - 20 - 20 - 60 - 60 - 2*10 = 540, giving 180 px per slot.
        sPhotoViewSize = (w - sPaddingLeft - sPaddingRight - sRightSize - sLeftSize - sPhotoSpace*2)/kPhotoCountOneLine;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();

        // A floating (dragged) row gets a four-pixel fade at its top and bottom edges, with alpha
        // 64, 128, 192 and 255 from the outer edge inward. A resting row gets a grey-over-white
        // bottom separator, inset by sSeparateLeftRight on both sides.
        if(isFloating) {
	        paint.setColor(kColorBegin);
	        paint.setAlpha(64);
	        canvas.drawLine(0, 0, w, 0, paint);
	        canvas.drawLine(0, h, w, h, paint);
	        paint.setAlpha(128);
	        canvas.drawLine(0, 1, w, 1, paint);
	        canvas.drawLine(0, h-1, w, h-1, paint);
	        paint.setAlpha(192);
	        canvas.drawLine(0, 2, w, 2, paint);
	        canvas.drawLine(0, h-2, w, h-2, paint);
	        paint.setAlpha(255);
	        canvas.drawLine(0, 3, w, 3, paint);
	        canvas.drawLine(0, h-3, w, h-3, paint);
        } else {
	        paint.setColor(Color.rgb(0xb5, 0xbe, 0xbd));
	        canvas.drawLine(sSeparateLeftRight, h-1, w-sSeparateLeftRight, h-1, paint);
	        paint.setColor(Color.WHITE);
	        canvas.drawLine(sSeparateLeftRight, h, w-sSeparateLeftRight, h, paint);
        }
    }

    /**
     * Slot i shows datas[indexStart + i] for i < count; the other slots are cleared and made
     * INVISIBLE, not GONE, so the row keeps its width. Example: indexStart 6 and count 2 show
     * items 6 and 7 and hide slot 2. datas must hold at least indexStart + count items.
     */
    public void setPhotos(int indexStart, int count, ArrayList<IMedia> datas) {
        moment.clear();

        this.indexStart = indexStart;
        this.mediaCount = count;
        for (int i = 0; i != kPhotoCountOneLine; ++i) {
            if (i < count) {
                IMedia data = datas.get(i + indexStart);
                photoViews[i].setPhoto(data);
                photoViews[i].setVisibility(VISIBLE);

                moment.add(data);
            } else {
                photoViews[i].setPhoto(null);
                photoViews[i].setVisibility(INVISIBLE);
            }
        }
    }

    public void setDesc(String desc) {
        editDesc.setText(desc);
        setDescVisibility(desc);
    }

	public void setDescGone() {
		editDesc.setVisibility(GONE);
	}

    /**
     * Always collapses the editor; the argument only decides which background the toggle button
     * shows.
     */
    public void setDescVisibility(String desc) {
        editDesc.setVisibility(GONE);
        if(desc == null || desc.equals(""))
            cbShowDesc.setBackgroundResource(R.drawable.bn_edit_album_no_txt_selector);
        else
            cbShowDesc.setBackgroundResource(R.drawable.bn_edit_album_has_txt_selector);
    }

    /**
     * Returns null for an empty row. medias is the live moment list, so a caller holding the
     * result sees it change on the next setPhotos.
     */
    public IAlbum.MomentInfo getMomentInfo() {
        if(moment.isEmpty())
            return null;
        IAlbum.MomentInfo momentInfo = new IAlbum.MomentInfo();
        momentInfo.desc = editDesc.getText().toString();
        momentInfo.medias = moment;
        return momentInfo;
    }

    /**
     * Does nothing on an empty row; otherwise it sets the "has text" background without checking
     * whether desc is empty.
     */
    public void setMomentInfo(String desc) {
        if(!moment.isEmpty()) {
            editDesc.setText(desc);
            cbShowDesc.setBackgroundResource(R.drawable.bn_edit_album_has_txt_selector);
        }
    }

    public ArrayList<IMedia> getMedias() {
        return moment.isEmpty() ? null : moment;
    }

    public void removePhoto(ViewPhotoInMomentInEdit photoView) {
        for(int i=0; i!=kPhotoCountOneLine; ++i) {
            if(photoView == photoViews[i]) {
                // Converts the slot position into an index in the shared list before asking the
                // container to remove it.
                getContainer().removeMediaAt(indexStart + i, this);
                return;
            }
        }
        assert (false);
    }

    private ViewPhotoInMomentInEdit createViewPhoto() {
        ViewPhotoInMomentInEdit photoView = new ViewPhotoInMomentInEdit(getContext());

        // Square slot of sPhotoViewSize with a gap of sPhotoSpace to its right; this is why
        // buildSize must run first.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sPhotoViewSize, sPhotoViewSize);
        params.rightMargin = sPhotoSpace;
        photoView.setLayoutParams(params);
        return photoView;
    }

    /**
     * Returns the first INVISIBLE slot among the bound ones, or -1 when there is none.
     */
    public int indexOfVirtualMedia() {
        for(int i=0; i!=mediaCount; ++i) {
            if(photoViews[i].getVisibility() == View.INVISIBLE)
                return i;
        }
        assert (false);
        return -1;
    }

    public void releaseVirtualToReal() {
        for(int i=0; i!=mediaCount; ++i) {
            if(photoViews[i].getVisibility() == View.INVISIBLE) {
                photoViews[i].setVisibility(View.VISIBLE);
                return;
            }
        }
        assert (false);
    }

    public void setMediaToVirtual(int index) {
        photoViews[index].setVisibility( View.INVISIBLE );
    }

    /**
     * x is in this row's coordinates, and y is not used. Example: a container spanning 40 to 640
     * gives oneW = 200, so x = 300 maps to slot 1. The result is clamped to the last bound slot, x
     * left of the container gives 0, and a row with no media yields -1.
     */
    public int getIndexOfPoint(int x, int y) {
        int destLoc = 0;
        int destLeft = photoContainerView.getLeft();
        int destTop = photoContainerView.getTop();
        int destRight = photoContainerView.getRight();
        int destBottom = photoContainerView.getBottom();
        if(x>=destLeft) {
            int oneW = (destRight - destLeft) / 3;
            if(x<destLeft+oneW)
                destLoc = 0;
            else if(x<destLeft+oneW+oneW)
                destLoc = 1;
            else
                destLoc = 2;

            if(destLoc>=mediaCount)
                destLoc = mediaCount-1;
        }
        return destLoc;
    }

    public void beginMovePhoto(ViewPhotoInMomentInEdit photoView, MotionEvent ev) {
        movingPhotoView = photoView;
        // The index is row-local within moment, not a position in the shared list. The container
        // is told before the slot is hidden, and the hidden slot then acts as the virtual
        // placeholder.
        movingPhotoIndex = moment.indexOf(photoView.getPhoto());
        getContainer().onPhotoBeginMove(movingPhotoView, this, movingPhotoIndex, ev);

        movingPhotoView.setVisibility(INVISIBLE);
    }

    /**
     * 添加按钮点击
     */
    @Override
    public void onClick(View v) {
        // Asks for as many photos as there are free slots; for example, a row holding one photo
        // requests two.
        getContainer().wantSelectPhoto(this, 3 - moment.size());
    }

    private ViewMomentContainer getContainer() {
        // The cast fails if the row is placed in any other parent type.
        return (ViewMomentContainer)getParent();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true for the down event makes onTouch claim the gesture, so later events keep
        // arriving and onShowPress can fire.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Fires when a press is held briefly without moving, and starts dragging the whole row.
        getContainer().onMomentBeginMove(this, e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
