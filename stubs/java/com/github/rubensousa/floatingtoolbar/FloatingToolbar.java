/*
 * Stand-in for the FloatingToolbar library: a bar that the attached FAB shows and that hides again;
 * its items are its child views, and a click on one reports a MenuItem with the child's id.
 */
package com.github.rubensousa.floatingtoolbar;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

public class FloatingToolbar extends LinearLayout {

    public interface ItemClickListener {
        void onItemClick(MenuItem item);

        void onItemLongClick(MenuItem item);
    }

    private ItemClickListener clickListener;
    private FloatingActionButton fab;
    private boolean showing;
    private Menu menu;

    public FloatingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menu = new PopupMenu(getContext(), this).getMenu();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final MenuItem item = menu.add(Menu.NONE, child.getId(), i, child.getContentDescription());
            // Only clicks are wired, so onItemLongClick is never called here, unlike the library,
            // which reports long presses.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(item);
                    }
                }
            });
        }
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void attachFab(FloatingActionButton fab) {
        this.fab = fab;
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * The bar appears at once with no animation, unlike the library, which morphs the FAB into the
     * bar.
     */
    public void show() {
        showing = true;
        setVisibility(VISIBLE);
        if (fab != null) {
            fab.setVisibility(INVISIBLE);
        }
    }

    public void hide() {
        showing = false;
        setVisibility(INVISIBLE);
        if (fab != null) {
            fab.setVisibility(VISIBLE);
        }
    }
}
