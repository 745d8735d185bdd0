/*
 * Backs a fragment pager with a list of RecommendPageItem. getItem builds a new PageFragment for a
 * position and passes it the item's picture and page number in its arguments Bundle. The fragment
 * reads both back when it builds its view. getCount is the size of the list.
 */
package cn.bridaren.shuidi.ui.main.recommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page per recommend item, each a fragment showing the item's picture across the page.
 */
public class RecommendPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference, so getCount and getItem see the list as it is when they are called.
     */
    private final ArrayList<RecommendPageItem> items;

    RecommendPagerAdapter(FragmentManager fm, ArrayList<RecommendPageItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        RecommendPageItem item = items.get(position);
        Bundle args = new Bundle();
        // The values go in the fragment's arguments rather than its fields, so a fragment the
        // system recreates still finds them.
        args.putInt(PageFragment.kKeyImage, item.imageRes);
        args.putInt(PageFragment.kKeyPageNo, item.pageNo);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public static class PageFragment extends Fragment {
        /**
         * Shared keys: getItem writes the arguments under them and onCreateView reads them back.
         */
        static final String kKeyImage = "image", kKeyPageNo = "page_no";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(inflater.getContext());
            // FIT_XY stretches the picture to fill the whole page whatever its aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(getArguments().getInt(kKeyImage));
            // The page number becomes the view's content description as text, so page 3 is
            // described as "3".
            image.setContentDescription(String.valueOf(getArguments().getInt(kKeyPageNo)));
            return image;
        }
    }
}
