/*
 * Lets the user arrange a vertical list of moment items under a fixed add button, dragging either
 * a whole item to reorder it or one photo from item to item. A drag begins when an item calls
 * startItemDrag or startPhotoDrag. From then on, onInterceptTouchEvent routes move, up and cancel
 * events to the matching handle and end methods, while a floating copy attached to the root
 * FrameLayout two levels up follows the finger. Both drag kinds share the scratch rects and assume
 * child 0 is the button. Photos arrive through requestPhoto, the listener and deliverPhotos, and
 * collectMoments writes the items back into an album.
 */
package cn.bridaren.shuidi.ui.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.cydevex.ui.UiUtil;
import cn.bridaren.shuidi.data.album.Album;
import cn.bridaren.shuidi.data.album.MomentPhoto;
import cn.bridaren.shuidi.data.album.PhotoInfo;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ViewMomentContainer extends LinearLayout implements View.OnClickListener {

    private final int itemPadding = 30;

    public ViewMomentContainer(Context context) {
        super(context);
        initViews(context);
    }

    public ViewMomentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ViewMomentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Builds the add button with margins and text size taken from dimension resources, then
     * prepares the two floating views without attaching them: a photo view sized to the photo plus
     * itemPadding on each side, and a container holding a floating item copy with a translucent
     * mask on top. The floating item is measured here once so the container height can be fixed to
     * it, and handleItemMove later relies on that same measured height.
     */
    private void initViews(Context context) {
        Button button = new Button(context);
        int sidePadding = getResources().getDimensionPixelSize(2131099764);
        int verticalPadding = getResources().getDimensionPixelSize(2131099766);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(2131099765));
        lp.leftMargin = sidePadding;
        lp.rightMargin = sidePadding;
        lp.topMargin = verticalPadding;
        lp.bottomMargin = verticalPadding;
        button.setOnClickListener(this);
        addView(button, lp);
        button.setText("添加一帧");
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(2131099689));
        addButtonBackground = DrawableFactory.createButtonBackground(getResources());
        button.setBackgroundDrawable(addButtonBackground);

        dragPhotoView = new DragPhotoView(context);
        int wh = MomentItem.photoSize + itemPadding + itemPadding;
        FrameLayout.LayoutParams dragImgViewLP = new FrameLayout.LayoutParams(wh, wh);
        dragImgViewLP.gravity = Gravity.TOP | Gravity.LEFT;
        dragPhotoView.setLayoutParams(dragImgViewLP);
        dragPhotoView.getImgPhotoView().setAlpha(200);

        visibleRect = new Rect();
        hoverRect = new Rect();

        floatingItem = new MomentItem(context);
        FrameLayout.LayoutParams floatingItemFLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        floatingItem.setLayoutParams(floatingItemFLP);
        floatingItem.floating = true;
        UiUtil.measureView(floatingItem);
        FrameLayout.LayoutParams floatingContainerFLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, floatingItem.getMeasuredHeight());
        floatingContainerFLP.gravity = Gravity.TOP | Gravity.LEFT;
        floatingContainer = new FrameLayout(context);
        floatingContainer.setLayoutParams(floatingContainerFLP);
        floatingContainer.addView(floatingItem);
        View mask = new View(context);
        mask.setBackgroundColor(0x10000000);
        floatingContainer.addView(mask, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // child 0 is the "add" button, moment items start at index 1
    private int indexOfItem(MomentItem item) {
        // Scans by identity and returns -1 when the item is not a child after the button.
        for (int i = 1; i != getChildCount(); ++i) {
            if (getChildAt(i) == item) {
                return i;
            }
        }
        assert false;
        return -1;
    }

    /**
     * Places the floating item copy vertically only, keeping the finger at the same offset from
     * its top as when the drag began: with the root top at 50, the touch at rawY 400 and
     * touchOffsetY 30, topMargin becomes 320. rawX is not used.
     */
    private void moveFloatingView(int rawX, int rawY) {
        rootLayout.getGlobalVisibleRect(visibleRect);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) floatingContainer.getLayoutParams();
        flp.topMargin = rawY - visibleRect.top - touchOffsetY;
        // requestLayout climbs through the ancestors, so the root FrameLayout lays out again and
        // applies the new margin.
        requestLayout();
    }

    /**
     * Scrolls the enclosing ScrollView when the finger is within 80 px of this container's visible
     * top or bottom edge, and repeats the step on every move event. The closer the finger is to
     * the edge, the larger the step, and upward steps are halved: 20 px from the top scrolls by
     * -30, while 20 px from the bottom scrolls by 60.
     */
    private void autoScroll(int rawX, int rawY) {
        getGlobalVisibleRect(visibleRect);
        int distToTop = rawY - visibleRect.top;
        int distToBottom = visibleRect.bottom - rawY;
        if (distToTop < 80) {
            scrollView.scrollBy(0, -(80 - distToTop) / 2);
        } else if (distToBottom < 80) {
            scrollView.scrollBy(0, 80 - distToBottom);
        }
    }

    /**
     * Runs on every move during an item drag. After scrolling and moving the copy, it compares the
     * finger with the hidden dragged item's slot. Once the copy's top edge passes above the middle
     * of the item before it, or its bottom edge passes below the middle of the item after it, the
     * two children trade places and draggingIndex follows. Index 1 and the last child stop the
     * checks at the ends of the list.
     */
    private void handleItemMove(MotionEvent e) {
        int rx = (int) e.getRawX();
        int ry = (int) e.getRawY();
        autoScroll(rx, ry);
        moveFloatingView(rx, ry);
        draggingItem.getGlobalVisibleRect(hoverRect);
        if (ry < hoverRect.top && draggingIndex != 1) {
            MomentItem prev = (MomentItem) getChildAt(draggingIndex - 1);
            prev.getGlobalVisibleRect(hoverRect);
            int threshold = (hoverRect.bottom + hoverRect.top) / 2;
            // Compares the copy's top, which is the finger minus touchOffsetY: if the previous
            // item spans 100 to 300, its midpoint is 200, so rawY 215 with an offset of 20 gives
            // 195 and triggers the swap.
            if (ry - touchOffsetY < threshold) {
                // Removing the previous child shifts the dragged item to draggingIndex - 1, so
                // re-adding at draggingIndex puts the neighbour just after it: [button, A, B, C]
                // with C dragged at 3 becomes [button, A, C, B], and draggingIndex becomes 2.
                View c = getChildAt(draggingIndex - 1);
                removeView(c);
                addView(c, draggingIndex);
                --draggingIndex;
            }
        } else
            if (ry > hoverRect.bottom && draggingIndex + 1 != getChildCount()) {
                MomentItem next = (MomentItem) getChildAt(draggingIndex + 1);
                next.getGlobalVisibleRect(hoverRect);
                int threshold = (hoverRect.bottom + hoverRect.top) / 2;
                // The copy's bottom edge is its top plus the measured height of the floating item.
                if (ry - touchOffsetY + floatingItem.getMeasuredHeight() > threshold) {
                    // Mirrors the upward case: the next child is taken out and re-inserted at
                    // draggingIndex, landing just before the dragged item, which moves to
                    // draggingIndex + 1.
                    View c = getChildAt(draggingIndex + 1);
                    removeView(c);
                    addView(c, draggingIndex);
                    ++draggingIndex;
                }
            }
    }

    /**
     * Detaches the floating copy and shows the real item again in whatever slot handleItemMove
     * left it in; the reordered children already are the result, so nothing else is committed. The
     * caller clears itemDragging.
     */
    private void endItemDrag(MotionEvent e) {
        rootLayout.removeView(floatingContainer);
        draggingItem.setVisibility(View.VISIBLE);
        draggingItem = null;
        draggingIndex = -1;
    }

    /**
     * Centres the photo copy on the finger in root coordinates by subtracting half its layout
     * width and height from the touch point.
     */
    public void moveFloatingPhoto(int rawX, int rawY) {
        rootLayout.getGlobalVisibleRect(visibleRect);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) dragPhotoView.getLayoutParams();
        flp.topMargin = rawY - visibleRect.top - flp.height / 2;
        flp.leftMargin = rawX - visibleRect.left - flp.width / 2;
        requestLayout();
    }

    /**
     * Runs on every move during a photo drag. The loop walks hoverIndex one child at a time
     * towards the finger, clearing the hover mark on each item it leaves. It stops when the finger
     * lies within the hover item's vertical bounds, or when it reaches index 1 or the last child.
     * hoverRect then holds the bounds of the final hover item, so x and y below are relative to
     * that item.
     */
    public void handlePhotoDrag(MotionEvent e) {
        int rx = (int) e.getRawX();
        int ry = (int) e.getRawY();
        autoScroll(rx, ry);
        moveFloatingPhoto(rx, ry);
        for (;;) {
            hoverItem.getGlobalVisibleRect(hoverRect);
            if (ry < hoverRect.top) {
                if (hoverIndex != 1) {
                    --hoverIndex;
                    hoverItem.clearHover();
                    hoverItem = (MomentItem) getChildAt(hoverIndex);
                } else {
                    break;
                }
            } else {
                if (ry > hoverRect.bottom) {
                    if (hoverIndex + 1 != getChildCount()) {
                        ++hoverIndex;
                        hoverItem.clearHover();
                        hoverItem = (MomentItem) getChildAt(hoverIndex);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (hoverItem.acceptsPhoto()) {
            int x = rx - hoverRect.left;
            int y = ry - hoverRect.top;
            hoverItem.hoverAt(x, y);
        }
    }

    /**
     * Appends one item per moment after the existing children, in the album's order, and fills
     * each with its description and photos.
     */
    public void loadMoments(Album album) {
        ArrayList<MomentPhoto> moments = album.getMoments();
        int count = moments.size();
        for (int i = 0; i != count; ++i) {
            MomentItem mi = new MomentItem(getContext());
            addView(mi, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            MomentPhoto mp = moments.get(i);
            mi.setDescription(mp.getDescription());
            mi.setPhotos(mp.getPhotos());
        }
    }

    /**
     * Records the asking item so that a later deliverPhotos knows where to add the result;
     * wantPhotoListener must already be set through setOnWantPhotoListener.
     */
    public void requestPhoto(MomentItem item, int maxPhoto) {
        requestingItem = item;
        wantPhotoListener.onWantPhoto(maxPhoto);
    }

    /**
     * Finds the root and the ScrollView lazily on the first drag, which requires this view to sit
     * directly in a ScrollView whose parent is a FrameLayout; otherwise the casts throw. If the
     * floating copy is still attached, a drag is under way and the new request is ignored.
     */
    public void startItemDrag(MomentItem item, MotionEvent e) {
        if (rootLayout == null) {
            rootLayout = (FrameLayout) getParent().getParent();
            scrollView = (ScrollView) getParent();
        }
        if (floatingContainer.getParent() != null) {
            return;
        }

        itemDragging = true;
        draggingItem = item;
        draggingIndex = indexOfItem(item);
        floatingItem.copyFrom(item);
        draggingItem.setVisibility(View.INVISIBLE);
        // Stops the ScrollView from claiming the gesture as a scroll, so the following move events
        // keep reaching onInterceptTouchEvent here.
        getParent().requestDisallowInterceptTouchEvent(true);
        rootLayout.addView(floatingContainer);
        draggingItem.getGlobalVisibleRect(hoverRect);
        int rawY = (int) e.getRawY();
        // Distance from the finger to the item's top, used for the whole drag by moveFloatingView
        // and handleItemMove.
        touchOffsetY = rawY - hoverRect.top;
        moveFloatingView((int) e.getRawX(), rawY);
    }

    /**
     * Places the photo copy under the finger and makes the source item the first hover target,
     * from which the walk in handlePhotoDrag moves on. photoIndex and photoSourceItem let
     * endPhotoDrag put the photo back if the drop is refused.
     */
    public void startPhotoDrag(DragPhotoView photoView, MomentItem item, int index, MotionEvent e) {
        if (dragPhotoView.getParent() != null) {
            return;
        }
        if (rootLayout == null) {
            rootLayout = (FrameLayout) getParent().getParent();
            scrollView = (ScrollView) getParent();
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        photoDragging = true;
        photoIndex = index;
        dragPhotoView.setPhoto(photoView.getPhoto());
        rootLayout.addView(dragPhotoView);
        moveFloatingPhoto((int) e.getRawX(), (int) e.getRawY());
        hoverItem = item;
        photoSourceItem = item;
        hoverIndex = indexOfItem(item);
    }

    /**
     * Completes a requestPhoto round: a null list means nothing was picked, and in either case the
     * pending item is forgotten.
     */
    public void deliverPhotos(List photos) {
        if (photos != null) {
            requestingItem.addPhotos(photos);
        }
        requestingItem = null;
    }

    /**
     * An item whose buildPhotoInfo returns null counts as having nothing to save, so the result is
     * true as soon as any item yields info.
     */
    public boolean hasPhotos() {
        int count = getChildCount();
        for (int i = 1; i != count; ++i) {
            if (((MomentItem) getChildAt(i)).buildPhotoInfo() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Repeats the hover walk from handlePhotoDrag for the release point, then offers the photo to
     * the item under it. If dropPhoto refuses, the photo returns to its source at photoIndex; if
     * it accepts, the source is told the drag finished. The photo copy is detached last, and the
     * caller clears photoDragging.
     */
    public void endPhotoDrag(MotionEvent e) {
        int rx = (int) e.getRawX();
        int ry = (int) e.getRawY();
        for (;;) {
            hoverItem.getGlobalVisibleRect(hoverRect);
            if (ry < hoverRect.top) {
                if (hoverIndex != 1) {
                    --hoverIndex;
                    hoverItem.clearHover();
                    hoverItem = (MomentItem) getChildAt(hoverIndex);
                } else {
                    break;
                }
            } else {
                if (ry > hoverRect.bottom) {
                    if (hoverIndex + 1 != getChildCount()) {
                        ++hoverIndex;
                        hoverItem.clearHover();
                        hoverItem = (MomentItem) getChildAt(hoverIndex);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        int x = rx - hoverRect.left;
        int y = ry - hoverRect.top;
        if (!hoverItem.dropPhoto(x, y, dragPhotoView.getPhoto())) {
            photoSourceItem.restorePhoto(photoIndex, dragPhotoView.getPhoto());
        } else {
            photoSourceItem.finishPhotoDrag();
        }
        photoSourceItem = null;
        photoIndex = -1;
        rootLayout.removeView(dragPhotoView);
    }

    /**
     * Replaces the album's photo infos with those of the items in screen order, leaving out items
     * whose buildPhotoInfo is null.
     */
    public void collectMoments(Album album) {
        ArrayList<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
        int count = getChildCount();
        for (int i = 1; i != count; ++i) {
            MomentItem mi = (MomentItem) getChildAt(i);
            PhotoInfo pi = mi.buildPhotoInfo();
            if (pi != null) {
                photoInfos.add(pi);
            }
        }
        album.setPhotoInfos(photoInfos);
    }

    @Override
    public void onClick(View view) {
        // Only the add button uses this listener; a new empty item goes in at index 1, at the top
        // of the list just under the button.
        addView(new MomentItem(getContext()), 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Parent and grandparent of this view, resolved on the first drag start.
     */
    private FrameLayout rootLayout;
    private ScrollView scrollView;

    /**
     * Slot in photoSourceItem that the dragged photo came from; reset to -1 when a photo drag
     * ends.
     */
    private int photoIndex;
    private MomentItem photoSourceItem;
    private DragPhotoView dragPhotoView;
    private boolean photoDragging = false;

    /**
     * Item currently under the finger during a photo drag, and its child index, which is never
     * below 1.
     */
    private MomentItem hoverItem;
    private int hoverIndex;

    /**
     * Hidden real item being reordered and its current child index, which is -1 outside an item
     * drag.
     */
    private MomentItem draggingItem = null;
    private int draggingIndex = -1;
    private boolean itemDragging = false;
    /**
     * visibleRect and hoverRect are reused for every global-bounds query, so no Rect is allocated
     * per move.
     */
    private Rect visibleRect;
    private int touchOffsetY;
    private Rect hoverRect;
    /**
     * Holds the floating item copy and its mask; it is attached to the root only while an item is
     * dragged, and its parent doubles as the busy check in startItemDrag.
     */
    private FrameLayout floatingContainer;
    private MomentItem floatingItem;

    /**
     * Item waiting for deliverPhotos, null while no request is open.
     */
    private MomentItem requestingItem = null;
    private WantPhotoListener wantPhotoListener;

    private ButtonDrawable addButtonBackground;

    public void setOnWantPhotoListener(WantPhotoListener listener) {
        this.wantPhotoListener = listener;
    }

    /**
     * Watches events on their way to the children instead of taking them: every path returns
     * false, so children still receive each event, while an active drag advances on moves and ends
     * on up or cancel. Events whose action index is not 0 are ignored.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionIndex() != 0) {
            Log.v("ViewMomentContainer", "on other ev");
            return false;
        }
        if (photoDragging) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    endPhotoDrag(ev);
                    photoDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    handlePhotoDrag(ev);
                    break;
            }
        } else
            if (itemDragging) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        endItemDrag(ev);
                        itemDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        handleItemMove(ev);
                        break;
                }
            }
        return false;
    }
}
