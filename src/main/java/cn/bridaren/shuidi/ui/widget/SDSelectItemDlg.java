package cn.bridaren.shuidi.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of choices laid over the activity's content under a title. At most one is shown per
 * activity; choosing an item closes it and reports the item, a touch on the backdrop or back
 * closes it without a choice.
 */
public class SDSelectItemDlg extends FrameLayout implements View.OnClickListener {

    public interface SDSelectItemDlgListener {
        void onItemSelected(String item);
    }

    private final SDSelectItemDlgListener listener;

    public static SDSelectItemDlg showDlg(Activity activity, String title, SDSelectItemDlgListener l, String... items) {
        // Replaces a dialog already shown.
        close(activity);
        SDSelectItemDlg dlg = new SDSelectItemDlg(activity, title, l, items);
        SDAlertDlg.rootOf(activity).addView(dlg, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return dlg;
    }

    /**
     * Closes the dialog shown over the activity.
     * @return whether there was one (the back press is then used up)
     */
    public static boolean onBackPressed(Activity activity) {
        // Closes without calling the listener.
        return close(activity);
    }

    public static boolean close(Activity activity) {
        ViewGroup root = SDAlertDlg.rootOf(activity);
        for (int i = 0; i < root.getChildCount(); ++i) {
            if (root.getChildAt(i) instanceof SDSelectItemDlg) {
                // Removes only the first one found.
                root.removeViewAt(i);
                return true;
            }
        }
        return false;
    }

    private SDSelectItemDlg(Activity activity, String title, SDSelectItemDlgListener l, String[] items) {
        super(activity);
        listener = l;
        // A backdrop touch arrives as a click on this view; touches on the clickable box and its
        // title don't.
        setOnClickListener(this);

        LinearLayout box = SDAlertDlg.addBox(this);
        SDAlertDlg.addTitle(box, title).setPadding(20, 30, 20, 30);

        for (String item : items) {
            TextView itemView = new TextView(activity);
            itemView.setTextSize(16);
            itemView.setTextColor(Color.DKGRAY);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(20, 30, 20, 30);
            itemView.setText(item);
            // The tag carries the text back to onClick; items with the same text are reported
            // alike.
            itemView.setTag(item);
            itemView.setOnClickListener(this);
            box.addView(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // A backdrop click (v == this) closes without a report.
        if (v != this && listener != null) {
            listener.onItemSelected((String) v.getTag());
        }
    }
}
