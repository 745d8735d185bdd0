/*
 * Stand-in for the BottomTabBar library: a row of tabs under a fragment container; a tab click shows
 * its fragment (created once from its class) and reports the change.
 */
package com.hjm.bottomtabbar;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomTabBar extends LinearLayout {

    public interface OnTabChangeListener {
        void onTabChange(int position, String name, View view);
    }

    private FragmentManager manager;
    private final FrameLayout container;
    private final LinearLayout tabs;
    private final List<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<View> tabViews = new ArrayList<>();
    private OnTabChangeListener listener;
    private int imgWidth = 50, imgHeight = 50;
    private float fontSize = 10f;
    private int selectedColor = 0xff000000, unselectedColor = 0xff999999;
    private int current = -1;

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        container.setId(View.generateViewId());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public BottomTabBar init(FragmentManager manager) {
        this.manager = manager;
        return this;
    }

    public BottomTabBar setImgSize(float width, float height) {
        this.imgWidth = (int) width;
        this.imgHeight = (int) height;
        return this;
    }

    public BottomTabBar setFontSize(float size) {
        this.fontSize = size;
        return this;
    }

    /**
     * The middle value is ignored here; in the library it sets the gap between a tab's icon and
     * its text.
     */
    public BottomTabBar setTabPadding(float top, float middle, float bottom) {
        tabs.setPadding(0, (int) top, 0, (int) bottom);
        return this;
    }

    public BottomTabBar setChangeColor(int selectColor, int unSelectColor) {
        this.selectedColor = selectColor;
        this.unselectedColor = unSelectColor;
        return this;
    }

    public BottomTabBar setTabBarBackgroundResource(int resid) {
        tabs.setBackgroundResource(resid);
        return this;
    }

    /**
     * This does nothing in this stub, whereas the library draws a divider line above the tab row
     * when this is true.
     */
    public BottomTabBar isShowDivider(boolean showDivider) {
        return this;
    }

    public BottomTabBar addTabItem(String name, int drawable, Class<? extends Fragment> fragmentClass) {
        final int position = names.size();
        names.add(name);
        fragmentClasses.add(fragmentClass);
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(drawable);
        tab.addView(icon, new LayoutParams(imgWidth, imgHeight));
        TextView text = new TextView(getContext());
        text.setText(name);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tab.addView(text);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tabViews.add(tab);
        if (position == 0) {
            select(0);
        }
        return this;
    }

    public BottomTabBar setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
        return this;
    }

    private void select(int position) {
        if (position == current || manager == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragmentClasses.size(); i++) {
            Fragment f = manager.findFragmentByTag(names.get(i));
            if (i == position) {
                if (f == null) {
                    f = Fragment.instantiate(getContext(), fragmentClasses.get(i).getName());
                    transaction.add(container.getId(), f, names.get(i));
                } else {
                    transaction.show(f);
                }
            } else if (f != null) {
                transaction.hide(f);
            }
            ((TextView) ((LinearLayout) tabViews.get(i)).getChildAt(1)).setTextColor(i == position ? selectedColor : unselectedColor);
        }
        transaction.commitAllowingStateLoss();
        current = position;
        if (listener != null) {
            listener.onTabChange(position, names.get(position), tabViews.get(position));
        }
    }
}
