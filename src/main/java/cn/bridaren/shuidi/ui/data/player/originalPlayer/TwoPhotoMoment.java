/*
 * Shows one album frame as two photos side by side for 4000 ms. prepare() loads the frame's first
 * two photos and picks a split by their orientation. Each draw() recomputes the left, gap and
 * right rectangles. The left photo fades in over its first 200 ms and then slowly grows. The right
 * photo follows the same pattern 400 ms later. The timing values come from initTiming(), which
 * updates them only while beginTime is -1.
 */
package cn.bridaren.shuidi.ui.data.player.originalPlayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.data.album.IAlbumFrame;

import java.util.List;

public class TwoPhotoMoment extends Moment {

  /**
   * While set, a shaded copy of the right photo at scale 1 is painted under the entering one;
   * cleared once that entrance ends.
   */
  private boolean rightVisible = true;
  enum LayoutType {
    kEqually,
    kPortraitLandscape,     // Min(w,h) left, Max(w,h) right.
    kLandscapePortrait
  }

  private Bitmap leftPhoto, rightPhoto;
  private LayoutType layout;
  private long currentTime;
  private float leftScale;
  private float rightScale;

  TwoPhotoMoment(IAlbumFrame item, Moment prev) {
    super(item, prev);
    duration = 4000;
  }

  /**
   * Returns 1 until 200 ms past the delay, then adds 0.00008 per ms: for delay 400 at currentTime
   * 3000, 1 + 2400 × 0.00008 = 1.192.
   */
  private float calcScale( long delay) {
    if (currentTime - delay < 200) {
      return 1;
    }

    return 1 + (currentTime - delay - 200) * 0.00008f;
  }

  /**
   * The split point is measured from frame.right, so it assumes the frame starts at x = 0: a
   * 1920-wide frame splits at 960, 733.44 or 1186.56.
   */
  private RectF getLeftRect(Rect frame) {
    RectF leftRect = new RectF();
    leftRect.left = 0; leftRect.top = 0;
    leftRect.bottom = frame.bottom;
    if (layout == LayoutType.kEqually) {
      leftRect.right = frame.right /2;
    } else if (layout == LayoutType.kPortraitLandscape) {
      leftRect.right= frame.right * 0.38200003f;
    } else {
      leftRect.right = frame.right * 0.618f;
    }
    return leftRect;
  }

  private RectF getGapRect(RectF leftRect) {
    RectF gapRect = new RectF();
    gapRect.left = leftRect.right; gapRect.top = 0;
    gapRect.bottom = leftRect.bottom;
    // A 2-pixel strip starting at the split point, overlapping the start of the right column.
    gapRect.right = gapRect.left + 2;
    return gapRect;
  }

  private RectF getRightRect(RectF leftRect,Rect frame){
    RectF rightRect = new RectF();
    rightRect.right = frame.right; rightRect.top = 0;
    rightRect.bottom = frame.bottom;
    rightRect.left = leftRect.right;
    return rightRect;
  }


  /**
   * Once the played time passes duration, it returns early and leaves both scales at their last
   * values.
   */
  private void initTiming(){
    if (-1L == beginTime)
    {
      currentTime = getPlayedTime();
      if (currentTime > duration)
      {
        return;
      }
      leftScale = calcScale( 0);
      // The right scale lags 400 ms, matching the right photo's later entrance in draw().
      rightScale = calcScale( 400);
    }
  }


  @Override
  public void release() {
    // With leftPhoto back to null, a later prepare() loads both photos again.
    if (leftPhoto != null && !leftPhoto.isRecycled()) {
      leftPhoto = null;
    }
    if (rightPhoto!= null && !rightPhoto.isRecycled()) {
      rightPhoto = null;
    }
  }

  @Override
  public void draw(Canvas canvas, Rect frame) {
    // Must run first: the fade and scale choices below read currentTime.
    initTiming();
    RectF leftRect = getLeftRect(frame);
    RectF gapRect = getGapRect(leftRect);
    RectF rightRect = getRightRect(leftRect,frame);

    if (currentTime > 200)
    {
      drawPhoto(canvas, leftRect, leftPhoto, leftScale);
    }else
    {
      drawFadeIn(canvas, leftRect, leftPhoto,  currentTime);
    }
    if (rightVisible)
    {
      drawPhoto(canvas,rightRect,rightPhoto,1.0f);
      drawShade(canvas,rightRect);
    }
    drawSeparate(canvas,gapRect);
    // The right photo starts entering 400 ms after the left one.
    if (currentTime > 400)
    {
      // At 500 ms the right photo fades with progress 100. At 700 it is drawn scaled, and the
      // shaded copy is dropped from later frames.
      if (currentTime - 400 > 200)
      {
        drawPhoto(canvas, rightRect, rightPhoto, rightScale);
        rightVisible = false;
      }else{
        drawFadeIn(canvas,rightRect,rightPhoto,currentTime - 400);
      }
    }
    if (albumFrame.text() != null)
    {
      drawText(canvas,frame,albumFrame.text(),currentTime);
    }


  }

  @Override
  public boolean needPrepare() {
    return true;
  }

  @Override
  public void prepare() {
    super.prepare();
    // Loads only on the first call; the frame must list at least two photo paths.
    if (null == leftPhoto) {
      List<String> imgPathList = albumFrame.photos();
      leftPhoto = Util.loadImage(imgPathList.get(0),960);
      rightPhoto = Util.loadImage(imgPathList.get(1),960);
      layout = LayoutType.kEqually;

      // Square photos, a missing bitmap or two photos of the same orientation keep the equal
      // split.
      if (leftPhoto != null && rightPhoto != null) {
        if (leftPhoto.getWidth() < leftPhoto.getHeight() && rightPhoto.getWidth() > rightPhoto.getHeight()) {
          layout = LayoutType.kPortraitLandscape;
        } else if (leftPhoto.getWidth() > leftPhoto.getHeight() && rightPhoto.getWidth() < rightPhoto.getHeight()) {
          layout = LayoutType.kLandscapePortrait;
        }
      }
    }
  }
}
