/*
 * One list cell for the message center, showing a message's text, its time and, when it has one, a
 * thumbnail downloaded on demand. updateItem fills the cell only after clear has dropped the
 * previous item's download listener and bitmap, so a reused cell stops listening for the older
 * item's download.
 */
package cn.bridaren.shuidi.ui.messageCenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.ViewClearable;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.messageCenter.IMessageItem;
import cn.bridaren.shuidi.ui.config.GloalViewConfig;

@SuppressLint("NewApi")
public class CellMessageCenter extends FrameLayout implements IFile.FileDownloadListener, ViewClearable {
    private TextView textContent;
    private TextView textTime;
    private ImageView imgMedia;

    public CellMessageCenter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    public CellMessageCenter(Context context, AttributeSet attrs) {
        super(context, attrs);

        commonInit(context);
    }

    public CellMessageCenter(Context context) {
        super(context);

        commonInit(context);
    }

    private IMessageItem _media = null;
    private SDBitmap bitmap;

    private void commonInit(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_cell_message_center, this, true);
        textContent = (TextView) findViewById(R.id.textCommentContent);
        textTime = (TextView) findViewById(R.id.textCommentTime);
        imgMedia = (ImageView) findViewById(R.id.imgCommentMedia);

    }

    public void updateItem(IMessageItem item) {
        clear();
        textContent.setText(item.text());
        textTime.setText(DateFormat.format("yyyy-MM-dd kk:mm", item.timeMillis()));

        if (_media != null) {
            imgMedia.setImageBitmap(null);
            if (_media.thumbnail() != null) {
                _media.thumbnail().unregisterDownloadListener(this);
            }
        }

        _media = item;

        if (_media != null) {
            if (_media.thumbnail() != null) {
                // Only items with a thumbnail show the image view; clear has already hidden it for
                // the rest.
                imgMedia.setVisibility(VISIBLE);
                bitmap = _media.thumbnail().bitmap();
                if (bitmap != null) {
                    imgMedia.setImageBitmap(bitmap.bitmap());
                } else {
                    imgMedia.setImageBitmap(GloalViewConfig.defaultPhotoThumbnail());
                    _media.thumbnail().registerDownloadListener(this);
                    _media.thumbnail().download();
                }
            }
        }
    }

    @Override
    public void clear() {
        if (_media != null) {
            if (_media.thumbnail() != null) {
                _media.thumbnail().unregisterDownloadListener(this);
            }
            _media = null;
        }


        // The bitmap taken from the thumbnail is released when the cell is cleared or reused.
        if (bitmap != null) {
            bitmap.release();
            bitmap = null;
        }

        // Hidden by default so a cell reused for an item without a thumbnail shows no stale image.
        imgMedia.setImageBitmap(null);
        imgMedia.setVisibility(GONE);

    }

    @Override
    public void setPressed(boolean pressed) {
        // Passes the pressed state down to the child views, so they draw their pressed look along
        // with the cell.
        super.setPressed(pressed);
        dispatchSetPressed(pressed);
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean res) {
        // A failed download leaves the placeholder in place; on success the bitmap is read again
        // from the thumbnail and kept so clear can release it.
        if (res) {
            bitmap = _media.thumbnail().bitmap();
            imgMedia.setImageBitmap(bitmap.bitmap());
        }
    }
}
