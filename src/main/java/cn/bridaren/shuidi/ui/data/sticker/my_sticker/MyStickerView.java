/*
 * Grid cell that shows one of the user's stickers: a cover image, its title and two marks for the
 * selected and unselected state. setSticker releases the previous binding through clear, then uses
 * the cached thumbnail bitmap if there is one, or otherwise registers for and starts the thumbnail
 * download. setForShow, setSelected and setUnSelected only switch the marks' visibility, so
 * callers set them after each bind.
 */
package cn.bridaren.shuidi.ui.data.sticker.my_sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerOfMine;

public class MyStickerView extends LinearLayout implements ViewClearable, IFile.FileDownloadListener {
    private StickerOfMine sticker;

    private ImageView coverImage;
    private ImageView selectGrayImage;
    private ImageView selectNormalImage;
    private TextView nameText;
    private IThumbnail imageLoader;
    /**
     * Cached thumbnail held by this view and released by clear; stays null while the cover comes
     * from a download.
     */
    private SDBitmap sdBitmap;

    /**
     * All three constructors run initView, so a view built from code and one inflated from XML get
     * the same children.
     */
    public MyStickerView(Context context) {
        super(context);
        initView(context);
    }

    public MyStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.my_sticker_view, this, true);
        coverImage = (ImageView) findViewById(R.id.cover);
        selectGrayImage = (ImageView) findViewById(R.id.select_gray);
        selectNormalImage = (ImageView) findViewById(R.id.select_normal);
        nameText = (TextView) findViewById(R.id.stickerName);
    }

    public StickerOfMine getSticker() {
        return sticker;
    }

    public void setForShow() {
        selectGrayImage.setVisibility(GONE);
        selectNormalImage.setVisibility(GONE);
    }

    public void setSelected() {
        selectGrayImage.setVisibility(GONE);
        selectNormalImage.setVisibility(VISIBLE);
    }

    public void setSticker(StickerOfMine sticker) {
        // A null sticker leaves the current binding and image as they are.
        if (sticker != null) {
            // Runs before the new sticker is stored so the old loader's listener and bitmap are
            // dropped first.
            clear();
            this.sticker = sticker;
            imageLoader = sticker.thumbnail();

            sdBitmap = imageLoader.bitmap();
            if (sdBitmap != null) {
                coverImage.setImageBitmap(sdBitmap.getBitmap());
            } else {
                // On a cache miss the view waits for the file load. clear() unregisters the
                // listener if the view is rebound before the result arrives.
                imageLoader.registerDownloadListener(this);
                imageLoader.download();
            }
            nameText.setText(sticker.title());
        }
    }

    public void setUnSelected() {
        selectGrayImage.setVisibility(VISIBLE);
        selectNormalImage.setVisibility(GONE);
    }

    /**
     * The bitmap reference is set to null after release, so a second call does not release the
     * same bitmap again.
     */
    @Override
    public void clear() {
        if (imageLoader != null) {
            imageLoader.unregisterDownloadListener(this);
        }
        if (sdBitmap != null) {
            sdBitmap.release();
            sdBitmap = null;
        }
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean ok) {
        // Unregistered before the result is handled; on failure the cover keeps whatever image it
        // had.
        imageLoader.unregisterDownloadListener(this);
        if (ok) {
            // Decoded on load with a size limit of 100, and not kept in sdBitmap, so clear()
            // never releases it.
            Bitmap b = Util.loadImage(imageLoader.path(), 100);
            coverImage.setImageBitmap(b);
        }
    }
}
