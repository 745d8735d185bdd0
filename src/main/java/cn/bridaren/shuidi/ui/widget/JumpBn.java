/*
 * Draws a tappable row with a title on the left, optional text and icon on the right, an optional
 * left icon, a right arrow and a divider line. init inflates the layout, sets the selector
 * background and caches the children. It then applies the jumpBn XML attributes through the same
 * public setters that code calls later. Each setter changes one child, so later calls can override
 * anything set from XML.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

public class JumpBn extends LinearLayout {

    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;
    private ImageView leftIcon;
    private View divider;

    public JumpBn(Context context) {
        super(context);
        init(context, null);
    }

    public JumpBn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public JumpBn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_jump_bn, this, true);
        setBackgroundResource(R.drawable.bn_jump_selector);

        titleText = (TextView)findViewById(R.id.textTitle);
        rightText = (TextView)findViewById(R.id.textText);
        rightIcon = (ImageView)findViewById(R.id.rightIcon);
        leftIcon = (ImageView)findViewById(R.id.leftIcon);
        divider = findViewById(R.id.divider);

        if (attrs != null) {
            TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.jumpBn);
            String titleStr = attrArray.getString(1);
            String rightTextStr = attrArray.getString(0);
            // -1 marks a color as not given, and only other values are applied. Because -1 is also
            // opaque white (0xFFFFFFFF), white cannot be set from XML here.
            int leftColor = attrArray.getColor(2, -1);
            int rightColor = attrArray.getColor(3, -1);
            // Both flags default to true, and only a false value triggers a change below.
            boolean isShowRightArrow = attrArray.getBoolean(5, true);
            boolean isShowFullSeparate = attrArray.getBoolean(4, true);
            if (titleStr != null) {
                setTitle(titleStr);
            }
            if (-1 != leftColor) {
                setLeftTextColor(leftColor);
            }
            if (-1 != rightColor) {
                setRightTextColor(rightColor);
            }
            if (!isShowRightArrow) {
                setRightArrowInvisible();
            }
            if (rightTextStr != null) {
                setRightText(rightTextStr);
            }

            // Only the false case reaches setShowFullSeparate, which also forces the divider
            // visible and insets it on both sides.
            if (!isShowFullSeparate) {
                setShowFullSeparate(isShowFullSeparate);
            }

            // Returns the attribute array for reuse; it must not be read after this.
            attrArray.recycle();
        }
    }

    public TextView getRightText() {
        return rightText;
    }

    public void setDividerLineVisibility(boolean visibility) {
        if (visibility) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * A resource id of 0 hides the icon; any other id shows it with that image.
     */
    public void setLeftIconRes(int resId) {
        if (resId == 0) {
            leftIcon.setVisibility(GONE);
        } else {
            leftIcon.setImageResource(resId);
            leftIcon.setVisibility(VISIBLE);
        }
    }

    public void setLeftTextColor(int color) {
        titleText.setTextColor(color);
    }

    /**
     * INVISIBLE keeps the arrow's space, so the views to its left don't shift.
     */
    public void setRightArrowInvisible() {
        findViewById(R.id.rightArrow).setVisibility(INVISIBLE);
    }

    public void setRightArrowVisible() {
        findViewById(R.id.rightArrow).setVisibility(VISIBLE);
    }

    public void setRightIconRes(int resId) {
        if (resId == 0) {
            rightIcon.setVisibility(GONE);
        } else {
            rightIcon.setImageResource(resId);
            rightIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Null or empty text hides the right label instead of showing it blank.
     */
    public void setRightText(CharSequence s) {
        if (s == null || s.length() == 0) {
            rightText.setVisibility(GONE);
        } else {
            rightText.setText(s);
            rightText.setVisibility(VISIBLE);
        }
    }

    /**
     * Unlike the single-argument version, this always makes the label visible, whatever the text.
     */
    public void setRightText(String s, int color) {
        rightText.setText(s);
        rightText.setTextColor(color);
        rightText.setVisibility(VISIBLE);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    /**
     * Makes the divider visible even after setDividerLineVisibility(false). True gives zero side
     * margins; false sets both margins to the content side spacing. The cast requires the
     * divider's parent in the layout to be a LinearLayout.
     */
    public void setShowFullSeparate(boolean showFullSeparate) {
        divider.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)divider.getLayoutParams();
        if (showFullSeparate) {
            params.leftMargin = 0;
            params.rightMargin = 0;
        } else {
            params.leftMargin = params.rightMargin = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        }
        divider.setLayoutParams(params);
    }

    public void setTitle(String text) {
        titleText.setText(text);
    }

}
