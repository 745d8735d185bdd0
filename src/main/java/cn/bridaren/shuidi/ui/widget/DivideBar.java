/*
 * Shows a bar with a left and a right label, inflated from one layout. When the bar is built from
 * XML, the divideBar styleable supplies both texts: index 1 for the left label and index 0 for the
 * right one.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

public class DivideBar extends LinearLayout {

    private Context context;
    private TextView leftText;
    private TextView rightText;

    public DivideBar(Context context) {
        super(context);
        this.context = context;
        initView(null);
    }

    public DivideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_dividebar, this, true);
        leftText = (TextView)findViewById(R.id.tvLeftText);
        rightText = (TextView)findViewById(R.id.tvRightText);

        // When built in code with no attributes, the labels keep whatever text the layout gives
        // them.
        if (attrs != null) {
            TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.divideBar);
            String left = attrArray.getString(1);
            String right = attrArray.getString(0);
            leftText.setText(left);
            rightText.setText(right);
        }
    }

    /**
     * Only the right label is exposed, so callers can change its text after inflation.
     */
    public TextView getTvRight() {
        return rightText;
    }

}
