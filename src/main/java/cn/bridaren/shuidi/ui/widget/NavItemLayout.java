package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The full-height holder of one SDNavigationBar button: a tap anywhere in the holder clicks the
 * button it holds, so the touch area is the bar's height rather than the button's.
 */
public class NavItemLayout extends FrameLayout {
    private final SDNavigationBar bar;
    private View itemView;

    public NavItemLayout(SDNavigationBar bar, Context context) {
        super(context);
        this.bar = bar;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setItemView do nothing.
                if (itemView != null)
                    itemView.performClick();
            }
        });
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }
}
