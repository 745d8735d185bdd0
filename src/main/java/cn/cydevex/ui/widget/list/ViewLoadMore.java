package cn.cydevex.ui.widget.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "loading more" footer of a RefreshList: a small spinner and a line of text.
 */
public class ViewLoadMore extends LinearLayout {

    public ViewLoadMore(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 10dp in pixels, e.g. 20 px at density 2.0; it serves as the outer padding and the gap
        // before the text.
        int pad = Math.round(10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // The small spinner style keeps it in line with a single line of text.
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progress);
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setPadding(pad, 0, 0, 0);
        addView(text);
    }
}
