/*
 * Renders grouped media for selection. Each item section wraps a MediaGroup and is shown as a date
 * label, a grid of its resources and a group select toggle. Tapping a grid cell flips that one
 * resource's selected flag. Tapping the toggle sets or clears every resource in the group together
 * and swaps the icon. Both paths notify selectionListener when one is set. Header rows go through
 * convertHead to convertHeader, which binds nothing.
 */
package cn.bridaren.shuidi.adapter.noUse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.Item.UploadMediaSection;
import cn.bridaren.shuidi.adapter.MediaGridAdapter;
import cn.bridaren.shuidi.bean.resource.MediaGroup;
import cn.bridaren.shuidi.bean.resource.MediaResource;
import cn.bridaren.shuidi.widget.MyGridView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;

public class UploadMediaAdapter extends BaseSectionQuickAdapter {

    private Context context;
    private SelectionListener selectionListener;

    protected void convertHeader(BaseViewHolder helper, UploadMediaSection item) {

    }

    /**
     * Runs on every bind, and each time it creates a new grid adapter and new listeners. These
     * replace any left on a recycled row from a previous group.
     */
    protected void convertItem(BaseViewHolder helper, UploadMediaSection item) {
        final MyGridView gridView = helper.getView(R.id.gridView);
        final MediaGroup group = (MediaGroup) item.t;
        // The label uses the first resource's date, so group.a() must be non-empty or get(0)
        // throws IndexOutOfBoundsException.
        helper.setText(R.id.time, group.a().get(0).getDate());
        gridView.setAdapter(new MediaGridAdapter(context, group.a()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips only the tapped resource. group.a(boolean) is not called and the
                // select_part icon is not changed on this path.
                if (group.a().get(position).isSelected())
                    group.a().get(position).setSelected(false);
                else
                    group.a().get(position).setSelected(true);
                // selectionListener is never assigned in this class, so this call is skipped
                // unless it is set elsewhere.
                if (selectionListener != null)
                    selectionListener.onSelectionChanged();
            }
        });
        final ImageView selectImage = helper.getView(R.id.select_part);
        // The icon shows the state of group.b() at bind time.
        if (group.b()) {
            selectImage.setImageResource(R.mipmap.ic_select_selected);
        } else {
            selectImage.setImageResource(R.mipmap.ic_select_normal);
        }
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When group.b() is true, clears every resource, calls group.a(false) and shows
                // the normal icon. Otherwise it selects every resource, calls group.a(true) and
                // shows the selected icon.
                if (group.b()) {
                    for (MediaResource mr : group.a()) {
                        mr.setSelected(false);
                    }
                    group.a(false);
                    selectImage.setImageResource(R.mipmap.ic_select_normal);
                } else {
                    for (MediaResource mr : group.a()) {
                        mr.setSelected(true);
                    }
                    group.a(true);
                    selectImage.setImageResource(R.mipmap.ic_select_selected);
                }
                if (selectionListener != null)
                    selectionListener.onSelectionChanged();
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // The library's hook for item rows. The cast expects every data element to be an
        // UploadMediaSection.
        convertItem(holder, (UploadMediaSection) item);

    }

    @Override
    protected void convertHead(BaseViewHolder holder, SectionEntity item) {
        // The library's hook for header rows. It forwards to convertHeader, whose body is empty.
        convertHeader(holder, (UploadMediaSection) item);
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);

    }

    /**
     * Protected, so only subclasses or same-package code can construct the adapter. It passes 0
     * for both layout ids and null as the data.
     */
    protected UploadMediaAdapter() {
        super(0, 0, null);
    }
}
