package cn.bridaren.shuidi.ui.data.player.originalPlayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.bridaren.shuidi.background.data.album.IAlbumFrame;
import cn.cydevex.util.image.Util;

/**
 * A moment for a frame with one photo: the photo fades in over the whole frame, then slowly
 * grows (kScalePerMs) until kSinglePhotoMomentDuration ends, with the frame's text over it.
 */
public class SinglePhotoMoment extends Moment {
    private static final int kMaxSideLen = 1280;
    private Bitmap photo;

    public SinglePhotoMoment(IAlbumFrame frame, Moment frontMoment) {
        super(frame, frontMoment);
        duration = kSinglePhotoMomentDuration;
    }

    @Override
    public boolean needPrepare() {
        return photo == null;
    }

    @Override
    public void prepare() {
        if (photo == null)
            photo = Util.loadImage(albumFrame.photos().get(0), kMaxSideLen);
    }

    @Override
    public void draw(Canvas canvas, Rect frame) {
        long played = getPlayedTime();
        RectF dest = new RectF(frame);
        drawSeparate(canvas, frame);
        if (played < kFadeInDuration)
            drawFadeIn(canvas, dest, photo, played);
        else
            drawPhoto(canvas, dest, photo, 1 + (played - kFadeInDuration) * kScalePerMs);
        if (null != albumFrame.text())
            drawText(canvas, frame, albumFrame.text(), played);
    }

    @Override
    public void release() {
        if (photo != null) {
            photo.recycle();
            photo = null;
        }
    }
}
