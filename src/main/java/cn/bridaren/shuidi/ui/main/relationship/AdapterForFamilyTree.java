/*
 * Supplies one FragmentFamilyTree page per family held by a FamilyManager, with the page count
 * taken from familyCount. getItem builds a fragment only when the FragmentManager has none for
 * that position. instantiateItem binds the family again on every call, so a reused fragment always
 * shows the family now at its index. Because getItemPosition always returns POSITION_NONE,
 * notifyDataSetChanged makes the ViewPager drop and re-instantiate every page.
 */
package cn.bridaren.shuidi.ui.main.relationship;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import cn.bridaren.shuidi.background.relationship.family.FamilyManager;

public class AdapterForFamilyTree extends FragmentPagerAdapter {

    private FamilyManager familyManager;

    public AdapterForFamilyTree(FragmentManager fm, FamilyManager familyManager) {
        super(fm);
        this.familyManager = familyManager;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        FragmentFamilyTree fragmentFamilyTree = new FragmentFamilyTree();
        // Binds the family for a newly created fragment.
        fragmentFamilyTree.setFamily(familyManager.familyWithIndex(position));
        return fragmentFamilyTree;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FragmentFamilyTree fragment = (FragmentFamilyTree) super.instantiateItem(container, position);
        // The base class may return an existing fragment for this position, so the family is set
        // again to match the current data.
        fragment.setFamily(familyManager.familyWithIndex(position));
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so each data change recreates the pages instead of keeping
        // stale ones.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public int getCount() {
        // When familyCount is 0 the pager has no pages.
        return familyManager.familyCount();
    }

}
