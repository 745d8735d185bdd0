package cn.bridaren.shuidi.ui.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

/**
 * A sheet of buttons that pops up from the bottom of the activity's rootView frame, with an
 * optional title and a cancel button. A tap on an item closes the sheet and reports the item's
 * tag; a tap outside or the cancel button only closes it. An item marked first starts a group
 * (a gap above it), one marked last ends it (a gap below it).
 */
public class ViewPopSheet extends FrameLayout implements View.OnClickListener {

    public interface ViewPopSheetListener {
        public void onPopSheetItemClicked(int tag);
    }

    private final ViewPopSheetListener listener;
    private final LinearLayout container;
    private final LinearLayout items;
    private final TextView titleView;

    /**
     * The activity's layout must already hold a FrameLayout with id rootView. The sheet adds
     * itself there, full size, at construction.
     */
    public ViewPopSheet(Activity activity, ViewPopSheetListener listener) {
        super(activity);
        this.listener = listener;

        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(getResources().getColor(R.color.bgGray));
        LayoutParams clp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The button block sits at the bottom of the full-screen dimmed overlay.
        clp.gravity = Gravity.BOTTOM;
        addView(container, clp);

        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(GONE);
        container.addView(titleView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        container.addView(items, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Button cancel = new Button(activity);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        container.addView(cancel, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The overlay dims the activity and stays hidden until show.
        setBackgroundColor(getResources().getColor(R.color.black_10));
        setVisibility(GONE);
        FrameLayout rootView = (FrameLayout) activity.findViewById(R.id.rootView);
        rootView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Only a null title hides the title view; an empty string keeps it visible.
        titleView.setVisibility(title == null ? GONE : VISIBLE);
    }

    public void addItem(String text, int colorRes, int tag, boolean first, boolean last) {
        Button bn = new Button(getContext());
        bn.setText(text);
        bn.setTextColor(getResources().getColor(colorRes));
        // The tag is boxed as an Integer and read back by onClick.
        bn.setTag(tag);
        bn.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The same gap is used above and below. An item marked both first and last gets both gaps.
        int gap = getResources().getDimensionPixelSize(R.dimen.edit_sheet_vg_container_padding_top);
        if (first)
            lp.topMargin = gap;
        if (last)
            lp.bottomMargin = gap;
        items.addView(bn, lp);
    }

    public void removeAllItems() {
        items.removeAllViews();
    }

    public void show() {
        setVisibility(VISIBLE);
        // Keeps the sheet above views added to rootView after it.
        bringToFront();
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    /** Closes the sheet if it shows; true when the back press was used for that. */
    public boolean onBackPressed() {
        if (getVisibility() == VISIBLE) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The sheet is closed before the listener runs, so the listener may refill it and show it
        // again.
        dismiss();
        listener.onPopSheetItemClicked((Integer) v.getTag());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            dismiss();
        return true;
    }
}
