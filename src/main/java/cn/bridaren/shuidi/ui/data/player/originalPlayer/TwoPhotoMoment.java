package cn.bridaren.shuidi.ui.data.player.originalPlayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.cydevex.util.image.ImageDecoder;
import cn.bridaren.shuidi.bg.data.album.MediaItem;

import java.util.List;

public class TwoPhotoMoment extends PhotoMoment {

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

  TwoPhotoMoment(MediaItem item, PhotoMoment prev) {
    super(item, prev);
    duration = 4000;
  }

  private float calcScale( long delay) {
    if (currentTime - delay < 200) {
      return 1;
    }

    return 1 + (currentTime - delay - 200) * 0.00008f;
  }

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


  private void initTiming(){
    if (-1L == startTime)
    {
      currentTime = getPlayTime();
      if (currentTime > duration)
      {
        return;
      }
      leftScale = calcScale( 0);
      rightScale = calcScale( 400);
    }
  }


  @Override
  public void recycle() {
    if (leftPhoto != null && !leftPhoto.isRecycled()) {
      leftPhoto = null;
    }
    if (rightPhoto!= null && !rightPhoto.isRecycled()) {
      rightPhoto = null;
    }
  }

  @Override
  public void draw(Canvas canvas, Rect frame) {
    initTiming();
    RectF leftRect = getLeftRect(frame);
    RectF gapRect = getGapRect(leftRect);
    RectF rightRect = getRightRect(leftRect,frame);

    if (currentTime > 200)
    {
      drawPhotoScaled(canvas, leftRect, leftPhoto, leftScale);
    }else
    {
      drawPhotoEntering(canvas, leftRect, leftPhoto,  currentTime);
    }
    if (rightVisible)
    {
      drawPhotoScaled(canvas,rightRect,rightPhoto,1.0f);
      drawCover(canvas,rightRect);
    }
    drawGap(canvas,gapRect);
    // The right photo starts entering 400 ms after the left one.
    if (currentTime > 400)
    {
      if (currentTime - 400 > 200)
      {
        drawPhotoScaled(canvas, rightRect, rightPhoto, rightScale);
        rightVisible = false;
      }else{
        drawPhotoEntering(canvas,rightRect,rightPhoto,currentTime - 400);
      }
    }
    if (source.getOverlay() != null)
    {
      drawOverlay(canvas,frame,source.getOverlay(),currentTime);
    }


  }

  @Override
  public void prepare() {
    super.prepare();
    if (cache != null) {
      cache.release();
      cache = null;
    }
    if (null == leftPhoto) {
      List<String> imgPathList = source.getPhotoPaths();
      leftPhoto = ImageDecoder.decode(imgPathList.get(0),960);
      rightPhoto = ImageDecoder.decode(imgPathList.get(1),960);
      layout = LayoutType.kEqually;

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
