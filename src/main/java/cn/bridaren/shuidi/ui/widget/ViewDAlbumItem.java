/*
 * Album grid tile that shows an album's title, cover thumbnail and a selection marker. setAlbum
 * changes the content only when a different album object is passed. The cover comes from the
 * album's thumbnail file, and this tile acts as that file's download listener until the thumbnail
 * is replaced. Each new thumbnail first unregisters from the previous file and releases the
 * previous bitmap.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.album.IAlbum;

public class ViewDAlbumItem extends FrameLayout implements IFile.FileDownloadListener {
    private ImageView coverView;
    private TextView titleView;
    /**
     * The file this tile listens to, kept so its listener can be unregistered when the album
     * changes.
     */
    private IThumbnail thumbnailFile;
    /**
     * Bitmap handle held by this tile; releaseThumbnail calls release on it.
     */
    private SDBitmap thumbnail;
    private IAlbum album;
    private View deleteFlag;

    public ViewDAlbumItem(Context context) {
        super(context);
        initView(context);
    }

    public ViewDAlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_item_dynamic_album, this, true);
        coverView = (ImageView) findViewById(R.id.imgCover);
        titleView = (TextView) findViewById(R.id.textTitle);
        deleteFlag = findViewById(R.id.deleteFlag);
    }

    /**
     * Unregistering keeps a download started for a previous album from calling back into this tile
     * after it shows another album.
     */
    private void releaseThumbnail() {
        if (thumbnailFile != null) {
            thumbnailFile.unregisterDownloadListener(this);
            thumbnailFile = null;
        }
        if (thumbnail != null) {
            thumbnail.release();
            thumbnail = null;
        }
    }

    private void setThumbnail(IThumbnail thumbnailFile) {
        releaseThumbnail();
        this.thumbnailFile = thumbnailFile;
        // If the bitmap is cached it is shown at once; otherwise a placeholder is shown and
        // onFileDownloadFinish fills in the cover later.
        if (thumbnailFile != null) {
            thumbnail = thumbnailFile.bitmap();
            if (thumbnail == null) {
                coverView.setImageResource(R.mipmap.default_photo);
                // The listener is registered before download is called, so the finish callback has
                // a receiver.
                thumbnailFile.registerDownloadListener(this);
                thumbnailFile.download();
            } else {
                coverView.setImageBitmap(thumbnail.getBitmap());
            }
        }
    }

    /**
     * The marker stays hidden until showSelected or showNormal makes it visible again.
     */
    public void hideDeleteFlag() {
        deleteFlag.setVisibility(View.GONE);
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType fileType, boolean ok) {
        // On success the bitmap is read again from the file. On failure the placeholder image
        // stays.
        if (ok) {
            thumbnail = thumbnailFile.bitmap();
            coverView.setImageBitmap(thumbnail.getBitmap());
        } else  {
            Log.v("error", "download");
        }
    }

//-------------------------------------------showing mode methods----------------------------------------------//

    public void showSelected() {
        // Both modes make the same marker view visible and differ only in its background drawable.
        deleteFlag.setVisibility(View.VISIBLE);
        deleteFlag.setBackgroundResource(R.drawable.select_normal_2x);
    }

    public void showNormal() {
        deleteFlag.setVisibility(View.VISIBLE);
        deleteFlag.setBackgroundResource(R.drawable.select_gray_2x);
    }

//-------------------------------------------getter and setter methods----------------------------------------------//

    public IAlbum getAlbum() {
        return album;
    }

    public void setAlbum(IAlbum album) {
        // This is an identity check: passing the same album object again does nothing, so the
        // thumbnail is not reloaded. A different object with equal contents does reload.
        if (this.album != album) {
            this.album = album;
            if (album == null) {
                // INVISIBLE keeps the tile's space in the layout.
                setVisibility(View.INVISIBLE);
            } else {
                this.setVisibility(View.VISIBLE);
                titleView.setText(album.title());
                setThumbnail(album.thumbnail());
            }
        }
    }
}
