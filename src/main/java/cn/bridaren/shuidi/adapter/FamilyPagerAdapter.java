/*
 * Pages over a caller-supplied list of views, each titled by the entry at the same index in
 * titles. The page object is the view itself. The count follows the views list, so titles must
 * have at least as many entries.
 */
package cn.bridaren.shuidi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 家庭树分页：每页一个家庭树视图，标题为家庭名
 */
public class FamilyPagerAdapter extends PagerAdapter {
    private List<View> views;
    private List<String> titles;

    public FamilyPagerAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // The same view instance is added each time its page is created; destroyItem removes it
        // first, so it is never attached twice.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 页面列表整体重建后，旧页面都要重新加入
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
