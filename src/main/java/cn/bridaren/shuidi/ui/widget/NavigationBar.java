/*
 * Builds a top navigation bar from a layout with a title, a left button slot inside a frame, a
 * container of right-side buttons and a bottom line. Buttons are created by the first call that
 * needs them and reused afterwards, so repeated setters only replace icon and text. The left slot
 * holds either a NavBarButton or a NavBarRemainButton, whichever setter runs first. The follow-up
 * methods cast leftBn to their own type, so they must match the setter that was used. When the bar
 * is built from XML, the navigationBar attributes choose the initial left button, right button and
 * title.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

public class NavigationBar extends LinearLayout {

    private View bottomLine;

    private FrameLayout contentFrame;

    private LinearLayout rightContainer;
    private View leftBn;
    private NavBarButton rightBn;

    private TextView titleText;
    // 用来存放各种Title
    public LinearLayout vgTitle;

    public NavigationBar(Context context) {
        super(context);
        init(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_navigationbar, this, true);
        contentFrame = (FrameLayout)findViewById(R.id.navContent);
        rightContainer = (LinearLayout)findViewById(R.id.vgNavbarRight);
        vgTitle = (LinearLayout)findViewById(R.id.vgNavbar_Title);
        titleText = (TextView)findViewById(R.id.textNavbarTitle);
        bottomLine = findViewById(R.id.bottomLine);

        setBackgroundColor(getResources().getColor(R.color.bgLightGray));

        if (attrs != null) {
            TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.navigationBar);
            String navTitle = attrArray.getString(6);
            // -1 marks a missing icon. Passed on to NavBarButton.setIcon it counts as negative, so
            // the button gets text only.
            int navLeftIcon = attrArray.getResourceId(2, -1);
            int navRightIcon = attrArray.getResourceId(5, -1);
            String navLeftText = attrArray.getString(1);
            String navRightText = attrArray.getString(3);
            boolean hasBackBn = attrArray.getBoolean(0, false);

            // An explicit left icon or text takes priority. The back-arrow icon is used only when
            // neither is given and the back flag is true; navLeftText is then null, so that button
            // has no text.
            if (navLeftIcon != -1 || navLeftText != null) {
                setLeftBn(navLeftIcon, navLeftText);
            } else if (hasBackBn){
                setLeftBn(R.drawable.bar_icon_back_selector, navLeftText);
            }
            // A right button is created only when an icon or text was given.
            if (navRightIcon != -1 || navRightText != null) {
                setRightBn(navRightIcon, navRightText);
            }
            if (navTitle != null) {
                setTitle(navTitle);
            }
            attrArray.recycle();
        }
    }

    public View getLeftBn() {
        return leftBn;
    }

    public View getRightBn() {
        return rightBn;
    }

    public void setBottomLineGone() {
        bottomLine.setVisibility(View.GONE);
    }

    // 左按钮居左对齐 ------

    public void setLeftBn(int icon, String text) {
        // The first call creates the button with width navbar_bn_width and the bar's height, adds
        // it to the content frame and gives it the id bnNavbarLeft. Later calls only restyle it.
        if (leftBn == null) {
            NavBarButton v = new NavBarButton(getContext());
            v.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            leftBn = v;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.navbar_bn_width),
                    getResources().getDimensionPixelSize(R.dimen.navbar_height));
            params.gravity = Gravity.LEFT;
            contentFrame.addView(leftBn, params);
            leftBn.setId(R.id.bnNavbarLeft);
        }
        // This cast requires the left slot to have been created by this method rather than by
        // setLeftRemainBn.
        NavBarButton v = (NavBarButton)leftBn;
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        // Padding on the left side only keeps the icon or text inset from the screen edge.
        v.setPadding(padding, 0, 0, 0);
        v.setIcon(icon);
        v.setText(text);
    }

    /**
     * Creates a left button that can show a count or a dot over its icon. Like setLeftBn, it
     * creates the view only when the slot is empty, and the cast below needs the slot to hold this
     * type.
     */
    public void setLeftRemainBn(int icon) {
        if (leftBn == null) {
            leftBn = new NavBarRemainButton(getContext());
            leftBn.setId(R.id.bnNavbarLeft);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.navbar_bn_width),
                    getResources().getDimensionPixelSize(R.dimen.navbar_height));
            params.gravity = Gravity.LEFT;
            contentFrame.addView(leftBn, params);
        }
        NavBarRemainButton v = ((NavBarRemainButton)leftBn);
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        v.setPadding(padding, 0, 0, 0);
        v.setIcon(icon);
    }

    /**
     * Requires setLeftRemainBn to have run first.
     */
    public void setLeftRemainCount(int count) {
        ((NavBarRemainButton) leftBn).setCount(count);
    }

    public void setLeftRemainPoint(boolean b) {
        ((NavBarRemainButton) leftBn).setPointVisible(b);
    }

    /**
     * Requires a left button made by setLeftBn with text, since the text view exists only then.
     */
    public void setLeftTextColor(int color) {
        ((NavBarButton)leftBn).setTextColor(color);
    }

    /**
     * The first call puts the button into the right container with the id bnNavbarRight. Buttons
     * from addRightBn are appended after whatever is already there.
     */
    public void setRightBn(int icon, String text) {
        if (rightBn == null) {
            rightBn = new NavBarButton(getContext());
            rightBn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rightContainer.addView(rightBn, params);
            rightBn.setId(R.id.bnNavbarRight);
        }
        rightBn.setIcon(icon);
        rightBn.setText(text);
    }

    /**
     * Adds one more icon button at the right, after the ones already there.
     */
    public View addRightBn(int icon) {
        NavBarButton bn = new NavBarButton(getContext());
        bn.setIcon(icon);
        rightContainer.addView(bn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return bn;
    }

    /**
     * Requires setRightBn to have been called with text.
     */
    public void setRightTextColor(int color) {
        rightBn.setTextColor(color);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    /**
     * Removes every current child of vgTitle, then adds the given view at its wrapped size.
     */
    public void setTitleView(View v) {
        vgTitle.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vgTitle.addView(v, params);
    }

    /**
     * A horizontal icon-and-text button whose two children are created only when first needed and
     * removed when cleared. The minimum width equals the bar height, so an icon-only button is at
     * least as wide as the bar is tall.
     */
    private class NavBarButton extends LinearLayout {

        private ImageView icon;
        private TextView text;

        public NavBarButton(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.navbar_height));
        }

        public void setTextColor(int color) {
            text.setTextColor(color);
        }

        /**
         * Null removes the text view. Otherwise a text view in shuidiRed at navbar_bn_text_size is
         * created once and updated on later calls.
         */
        public void setText(String t) {
            if (t == null) {
                if (text != null) {
                    removeView(text);
                    text = null;
                }
            } else {
                if (text == null) {
                    text = new TextView(getContext());
                    text.setTextColor(getResources().getColor(R.color.shuidiRed));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.navbar_bn_text_size));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    addView(text, params);
                }
                text.setText(t);
            }
        }

        public void setIcon(int resId) {
            // A negative id removes the icon; zero or a positive id creates or updates it.
            if (resId < 0) {
                if (icon != null) {
                    removeView(icon);
                    icon = null;
                }
            } else {
                if (icon == null) {
                    icon = new ImageView(getContext());
                    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            getResources().getDimensionPixelSize(R.dimen.navbar_bn_icon_height));
                    // Inserting at index 0 keeps the icon left of the text, even when the text
                    // view was added first.
                    addView(icon, 0, params);
                }
                icon.setImageResource(resId);
            }
        }

    }


    /**
     * A left button with an icon and two overlay views, a number and a dot; each setter hides the
     * view the other setter uses, so the two never show together.
     */
    private class NavBarRemainButton extends FrameLayout {
        private ImageView icon;
        private TextView countView;
        private TextView pointView;

        public NavBarRemainButton(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.view_navbar_remain_view, this, true);
            icon = (ImageView) findViewById(R.id.navbarBnIcon);
            countView = (TextView) findViewById(R.id.textRemain);
            pointView = (TextView) findViewById(R.id.textRemainPoint);
        }

        public void setIcon(int resId) {
            icon.setImageResource(resId);
        }

        /**
         * Hides the count first, so only the dot, or nothing, remains.
         */
        public void setPointVisible(boolean b) {
            countView.setVisibility(GONE);
            if (b) {
                pointView.setVisibility(VISIBLE);
            } else {
                pointView.setVisibility(GONE);
            }
        }

        /**
         * The dot is always hidden here. A count of zero or less hides the number; for example, 3
         * shows "3".
         */
        public void setCount(int count) {
            pointView.setVisibility(GONE);
            if (count <= 0) {
                countView.setVisibility(GONE);
            } else {
                countView.setVisibility(VISIBLE);
                countView.setText(((Integer) count).toString());
            }
        }
    }
}
