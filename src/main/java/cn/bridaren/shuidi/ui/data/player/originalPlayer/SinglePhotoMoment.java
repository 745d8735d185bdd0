/*
 * Plays a single photo in two phases, chosen by the moment's played time. For the first
 * kFadeInDuration ms it draws the previous moment and fades this photo in over it. After that it
 * draws the photo scaled by a factor that grows linearly with time. The frame's text is drawn over
 * either phase. prepare loads the frame's first photo once, and release drops it.
 */
package cn.bridaren.shuidi.ui.data.player.originalPlayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.data.album.IAlbumFrame;

/**
 * A moment of one photo filling the frame: it fades in over the previous moment, then zooms
 * slowly; the frame's text is drawn on top.
 */
public class SinglePhotoMoment extends Moment {

    private Bitmap photo;

    SinglePhotoMoment(IAlbumFrame frame, Moment frontMoment) {
        super(frame, frontMoment);
        duration = kSinglePhotoMomentDuration;
    }

    @Override
    public boolean needPrepare() {
        // Always true, because this moment has a photo to load before it can draw.
        return true;
    }

    @Override
    public void prepare() {
        super.prepare();
        // The null check means a second prepare does not reload the photo. After release clears
        // it, the next prepare loads it again.
        if (null == photo) {
            photo = Util.loadImage(albumFrame.photos().get(0), 960);
        }
    }

    @Override
    public void release() {
        photo = null;
    }

    @Override
    public void draw(Canvas canvas, Rect frame) {
        long currentTime = getPlayedTime();
        RectF dest = new RectF(frame);
        if (currentTime < kFadeInDuration) {
            // With no previous moment, nothing is drawn beneath the fade.
            if (frontMoment != null) {
                frontMoment.draw(canvas, frame);
            }
            drawFadeIn(canvas, dest, photo, currentTime);
        } else {
            // The scale is exactly 1 when the fade ends and grows by kScalePerMs each millisecond.
            // For example, 2000 ms after the fade it is 1 + 2000 × kScalePerMs.
            drawPhoto(canvas, dest, photo, 1 + (currentTime - kFadeInDuration) * kScalePerMs);
        }
        // A frame without text skips drawText in both phases.
        if (albumFrame.text() != null) {
            drawText(canvas, frame, albumFrame.text(), currentTime);
        }
    }
}
