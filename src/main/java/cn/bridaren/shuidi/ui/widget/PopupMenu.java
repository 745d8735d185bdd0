/*
 * Items and dividers go into one vertical LinearLayout shown by the PopupWindow. setShowPosition
 * must be called before show, and getMenuWidth measures the layout so a caller can compute x from
 * it. An item click and a touch outside both end in the window's dismiss, so onDismiss reports the
 * hide to the show listener in either case.
 */
package cn.bridaren.shuidi.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A drop-down menu of tagged items shown at a position in the activity's window. Clicking an item
 * hides the menu and reports the item's tag; the show listener hears when the menu shows and hides.
 */
public class PopupMenu implements View.OnClickListener, PopupWindow.OnDismissListener {

    public enum ItemType {
        kCommon, kLastCommon
    }

    public interface OnPopupMenuClickeListener {
        void onPopupMenuClicked(Object tag);
    }

    public interface OnPopupMenuShowListener {
        void onPopupMenuShow();

        void onPopupMenuHide();
    }

    private final Activity activity;
    private final LinearLayout menuView;
    private final PopupWindow window;
    private OnPopupMenuClickeListener clickListener;
    private OnPopupMenuShowListener showListener;
    /**
     * Kept apart from the child count because dividers are children too; removeAllItem resets it.
     */
    private int itemCount;
    private int x;
    private int y;

    public static PopupMenu createMenu(Activity activity) {
        return new PopupMenu(activity);
    }

    private PopupMenu(Activity activity) {
        this.activity = activity;
        menuView = new LinearLayout(activity);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.setBackgroundColor(Color.WHITE);
        // The last argument makes the window focusable, so it takes key presses such as back.
        window = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(this);
    }

    public void setOnPopupMenuClickeListener(OnPopupMenuClickeListener l) {
        clickListener = l;
    }

    public void setOnPopupMenuShowListener(OnPopupMenuShowListener l) {
        showListener = l;
    }

    public void removeAllItem() {
        menuView.removeAllViews();
        itemCount = 0;
    }

    /**
     * @param iconRes a drawable shown left of the title, 0 for none
     */
    public void addItem(Object tag, String title, int iconRes, ItemType type) {
        TextView item = new TextView(activity);
        item.setText(title);
        item.setTextSize(16);
        item.setTextColor(Color.DKGRAY);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is in raw pixels; a kLastCommon item gets 30 at the bottom instead of 24,
        // leaving extra room below the final entry.
        item.setPadding(40, 24, 40, type == ItemType.kLastCommon ? 30 : 24);
        if (iconRes != 0)
            item.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        item.setTag(tag);
        item.setOnClickListener(this);
        menuView.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemCount++;
    }

    /**
     * Number of items, dividers not counted.
     */
    public int size() {
        return itemCount;
    }

    public void addDivider() {
        View divider = new View(activity);
        divider.setBackgroundColor(Color.LTGRAY);
        menuView.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * The width the menu takes for its current items.
     */
    public int getMenuWidth() {
        // The constant serves as a whole measure spec of mode UNSPECIFIED, so the widest item sets
        // the result whatever the screen width.
        menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return menuView.getMeasuredWidth();
    }

    /**
     * Position of the menu's top left corner in the window.
     */
    public void setShowPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void show() {
        // A second show is ignored, which also keeps the show listener from hearing two shows
        // without a hide.
        if (window.isShowing())
            return;
        // Because of the LEFT|TOP gravity, x and y are offsets from the window's top left; without
        // a setShowPosition call both are 0.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, x, y);
        if (showListener != null)
            showListener.onPopupMenuShow();
    }

    @Override
    public void onDismiss() {
        if (showListener != null)
            showListener.onPopupMenuHide();
    }

    @Override
    public void onClick(View v) {
        // Hides the menu before reporting, so an item click closes it even when no click listener
        // is set.
        window.dismiss();
        if (clickListener != null)
            clickListener.onPopupMenuClicked(v.getTag());
    }
}
