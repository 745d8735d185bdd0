/*
 * Builds one Cell per shown photo when the data source is set; each cell owns an ImageView whose
 * tag is the photo index. Layout is done by hand: onMeasure fixes every child to one square size
 * and sums the rows, and onLayout places child i at column i % 3, row i / 3. A cell whose
 * thumbnail bitmap is missing listens for the thumbnail download and sets the image if it
 * succeeds, unless the cells were rebuilt meanwhile. maxRow is read only while cells are built, so
 * it must be set before setDataSource.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.cydevex.ui.bitmap.SDBitmap;

/**
 * The photos of a record or event as a grid of square thumbnails, three a row. The data source
 * gives the count, each photo's thumbnail and file; a thumbnail not yet on disk is downloaded and
 * shown when it arrives. With auto image size a single photo gets a cell twice as wide. A max row
 * of 0 shows every photo. A tap on a photo is reported with its index.
 */
public class ViewGroupPhotos extends ViewGroup implements View.OnClickListener {

    public interface DataSource {
        public int photoCount();

        public IThumbnail getThumbnail(int index);

        public IFile getFile(int index);

        public boolean isVideo(int index);
    }

    public interface OnPhotoClickedListener {
        public void onPhotoClicked(View v, int index);
    }

    private static final int kColumns = 3;

    private DataSource dataSource;
    private OnPhotoClickedListener listener;
    private int maxRow;
    private boolean autoImageSize = true;
    private final int space;
    private final ArrayList<Cell> cells = new ArrayList<Cell>();

    public ViewGroupPhotos(Context context) {
        this(context, null);
    }

    public ViewGroupPhotos(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gap between cells: 4 dp in pixels.
        space = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
    }

    public void setAutoImageSize(boolean autoImageSize) {
        this.autoImageSize = autoImageSize;
    }

    public void setOnPhotoClickedListener(OnPhotoClickedListener listener) {
        this.listener = listener;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        // Old cells stop listening to their thumbnails first, so a late download cannot reach a
        // cell that is gone.
        for (Cell cell : cells)
            cell.release();
        cells.clear();
        removeAllViews();
        int count = shownCount();
        for (int i = 0; i != count; ++i) {
            Cell cell = new Cell(i, dataSource.getThumbnail(i));
            cells.add(cell);
            addView(cell.view);
        }
        requestLayout();
    }

    private int shownCount() {
        int count = dataSource == null ? 0 : dataSource.photoCount();
        if (maxRow > 0)
            count = Math.min(count, maxRow * kColumns);
        return count;
    }

    private int cellSize(int width) {
        int size = (width - space * (kColumns - 1)) / kColumns;
        // Width 300 and space 12 give (300 - 24) / 3 = 92. A lone child grows to 92 * 2 + 12 =
        // 196, the width of two cells and the gap between them.
        if (autoImageSize && getChildCount() == 1)
            size = size * 2 + space;
        return Math.max(size, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int size = cellSize(width);
        int count = getChildCount();
        int rows = (count + kColumns - 1) / kColumns;
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i != count; ++i)
            getChildAt(i).measure(spec, spec);
        // Seven cells of size 92 take 3 rows: 3 * 92 + 2 * 12 = 300.
        int height = rows == 0 ? 0 : rows * size + (rows - 1) * space;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = cellSize(r - l);
        for (int i = 0; i != getChildCount(); ++i) {
            int x = (i % kColumns) * (size + space);
            int y = (i / kColumns) * (size + space);
            getChildAt(i).layout(x, y, x + size, y + size);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onPhotoClicked(v, (Integer) v.getTag());
    }

    private class Cell implements IFile.FileDownloadListener {
        final ImageView view;
        final IThumbnail thumbnail;

        Cell(int index, IThumbnail thumbnail) {
            this.thumbnail = thumbnail;
            view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(index);
            view.setOnClickListener(ViewGroupPhotos.this);
            // Downloads only when there is a thumbnail whose bitmap is not ready yet.
            if (thumbnail != null && !show()) {
                thumbnail.registerDownloadListener(this);
                thumbnail.download();
            }
        }

        private boolean show() {
            SDBitmap bmp = thumbnail.bitmap();
            if (bmp == null || bmp.bitmap() == null)
                return false;
            view.setImageBitmap(bmp.bitmap());
            return true;
        }

        @Override
        public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
            // Each download gives one result, and the cell stops listening whatever the outcome.
            thumbnail.unregisterDownloadListener(this);
            // A cell dropped by a later setDataSource is no longer in cells and leaves its old
            // view alone.
            if (succ && cells.contains(this))
                show();
        }

        void release() {
            if (thumbnail != null)
                thumbnail.unregisterDownloadListener(this);
        }
    }
}
