/*
 * Collects recommend pages through chained add calls and hands them, in the order added, to a new
 * RecommendPagerAdapter along with the stored FragmentManager.
 */
package cn.bridaren.shuidi.ui.main.recommend;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Collects the pages of the recommend pager in order and builds its adapter.
 */
public class RecommendAdapterBuilder {
    private final FragmentManager fragmentManager;
    private final ArrayList<RecommendPageItem> items = new ArrayList<>();

    public RecommendAdapterBuilder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Returns this, so pages can be added in one chained expression.
     */
    public RecommendAdapterBuilder add(RecommendPageItem item) {
        items.add(item);
        return this;
    }

    public RecommendPagerAdapter build() {
        return new RecommendPagerAdapter(fragmentManager, items);
    }
}
