/*
 * Fills the whole frame with black and, when the album frame has a caption, overlays it through
 * the base class's text layout, staying up for the fixed black-moment duration.
 */
package cn.bridaren.shuidi.ui.data.player.originalPlayer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.bridaren.shuidi.background.data.album.IAlbumFrame;

public class BlackMoment extends Moment {
    public BlackMoment(IAlbumFrame frame, Moment frontMoment) {
        super(frame, frontMoment);
        duration = kBlackMomentDuration;
    }

    @Override
    public void draw(Canvas canvas, Rect frame) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(frame, paint);
        // Frames without text show plain black, since drawText is only reached for a non-null
        // caption.
        if (null != albumFrame.text())
            drawText(canvas, frame, albumFrame.text(), getPlayedTime());
    }

    @Override
    public void release() {

    }
}
