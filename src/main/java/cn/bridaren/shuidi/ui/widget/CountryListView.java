/*
 * Shows a country picker as an overlay that its constructor builds and attaches to the activity's
 * rootView: a title above a list, with a loading text covering the list until setItems supplies
 * data. The private adapter reads the shared items list through a back-reference to this view and
 * draws each entry as "name(code)" in a CountryItemView. Tapping a row hands that item to the
 * registered listener and hides the overlay. A touch outside the content frame only hides it.
 */
package cn.bridaren.shuidi.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

import java.util.List;

public class CountryListView extends FrameLayout {
    private FrameLayout content;
    private TextView emptyView;
    private CountryListViewListener listener;
    private CountryAdapter adapter;
    /**
     * Only the first and third constructor arguments are kept, as name and code.
     */
    public static class CountryItem {
        public String name;
        public String code;

        public CountryItem(String cname, String ename, String quhao) {
            name = cname;
            code = quhao;
        }
    }

    /**
     * Null until setItems runs; the adapter reports zero rows while it is null.
     */
    private List<CountryItem> items;

    public interface CountryListViewListener {
        void onItemSelected(CountryItem item);
    }

    public void setCountryListViewListener(CountryListViewListener l) {
        listener = l;
    }

    /**
     * Keeps the caller's list reference and hides the loading text whatever the list's size.
     * notifyDataSetChanged makes the ListView call getCount and getView again.
     */
    public void setItems(List<CountryItem> countryItems) {
        items = countryItems;
        emptyView.setVisibility(GONE);
        adapter.notifyDataSetChanged();
    }

    private class CountryAdapter extends BaseAdapter {
        CountryListView listView;
        @Override
        public int getCount() {
            return listView.items == null ? 0 : listView.items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // getView is the only place rows are created, so any recycled row is a CountryItemView
            // and the cast holds.
            CountryItemView cv = view == null ? listView.new CountryItemView(listView.getContext()) : (CountryItemView)view;
            cv.bind(listView.items.get(i));
            return cv;
        }
    }

    private class CountryItemView extends LinearLayout{

        TextView label;
        CountryItem country;

        public CountryItemView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.country_item_view, this, true);
            label = (TextView)findViewById(R.id.content);
        }

        public void bind(CountryItem c) {
            country = c;
            // For name "France" and code "33" the label reads "France(33)".
            label.setText(country.name + "(" + country.code + ")");
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        hide();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Returns true for every touch, so touches never reach views behind the overlay; only a point
     * outside the content's bounds hides it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        Rect rect = new Rect();
        // The rectangle is in this view's coordinates, the same space as getX and getY.
        content.getHitRect(rect);
        if (!rect.contains((int)me.getX(), (int)me.getY())) {
            hide();
        }
        return true;
    }

    public CountryListView(Activity activity, String title) {
        super(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        box.addView(titleView);
        ListView list = new ListView(activity);
        adapter = new CountryAdapter();
        // The adapter must hold this reference before the ListView asks it for rows.
        adapter.listView = this;
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // setCountryListViewListener must be called before the first tap.
                listener.onItemSelected(items.get(i));
                dismiss();
            }
        });
        box.addView(list);
        content = new FrameLayout(activity);
        content.addView(box);
        // Added after box, so it is drawn over the list in the same frame until setItems hides it.
        emptyView = new TextView(activity);
        emptyView.setText(R.string.loading);
        content.addView(emptyView);
        // The activity's layout must contain a ViewGroup with id rootView. The overlay is added
        // there once, and hide and dismiss only change its visibility.
        addView(content);
        ((ViewGroup) activity.findViewById(R.id.rootView)).addView(this);
    }

}
