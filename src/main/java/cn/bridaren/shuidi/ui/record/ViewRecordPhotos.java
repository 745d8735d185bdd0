/*
 * Lays a record's photos out in rows of three inside a vertical LinearLayout; clicking a photo
 * opens the photo browser at its index. Row and photo views sit in static pools shared by all
 * instances: setRecord returns the current views to the pools before rebuilding, and the obtain
 * methods reuse pooled views created with the same context. computePhotoSize fills the static
 * photoWidth and photoMargin and must run before rows are created for their margins to be set.
 */
package cn.bridaren.shuidi.ui.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.data.record.GrowthRecord;
import cn.bridaren.shuidi.data.record.PhotoItem;

import java.util.LinkedList;
import java.util.List;

@SuppressLint({"NewApi"})
public class ViewRecordPhotos extends LinearLayout
  implements View.OnClickListener
{
  private GrowthRecord record;
  private static LinkedList photoPool = null;
  private static LinkedList rowPool = null;
  // Width each photo gets when three fit side by side; set by computePhotoSize.
  static int photoWidth;
  private static int photoMargin;

  public ViewRecordPhotos(Context context)
  {
    super(context);

    initOrientation();
  }

  public ViewRecordPhotos(Context context, AttributeSet attrs) {
    super(context, attrs);

    initOrientation();
  }

  public ViewRecordPhotos(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    initOrientation();
  }

  public static PhotoItemView obtainPhotoItem(Context context)
  {
    PhotoItemView ret;
    // Pooled views from another context are dropped from the front until one matches or the pool
    // is empty.
    while ((photoPool != null) && (!photoPool.isEmpty()) && (((View)photoPool.getFirst()).getContext() != context)) {
      photoPool.removeFirst();
    }
    if ((photoPool == null) || (photoPool.isEmpty())) {
      ret = new PhotoItemView(context);

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
      ret.setLayoutParams(lp);
    } else {
      ret = (PhotoItemView)photoPool.removeFirst();
    }

    return ret;
  }

  public static void computePhotoSize(Activity context) {
    DisplayMetrics metrics = new DisplayMetrics();
    context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    int screenWidth = metrics.widthPixels;
    int leftMargin = context.getResources().getDimensionPixelSize(2131099877);
    int rightMargin = context.getResources().getDimensionPixelSize(2131099879);
    photoMargin = context.getResources().getDimensionPixelSize(2131099876);
    // For example, a 720-pixel screen with both margins 20 and photoMargin 10 gives (720 - 80 -
    // 20) / 3 = 206, since integer division drops the remainder.
    photoWidth = (screenWidth - leftMargin - leftMargin - rightMargin - rightMargin - photoMargin * 2) / 3;
  }

  public static void recycleRow(LinearLayout row) {
    if (rowPool == null) {
      rowPool = new LinkedList();
    }
    rowPool.add(row);
  }

  public static void recyclePhoto(PhotoItemView photo) {
    if (photoPool == null) {
      photoPool = new LinkedList();
    }
    photoPool.add(photo);
  }

  public static LinearLayout obtainRow(Context context) {
    LinearLayout ret;
    while ((rowPool != null) && (!rowPool.isEmpty()) && (((View)rowPool.getFirst()).getContext() != context)) {
      rowPool.removeFirst();
    }
    if ((rowPool == null) || (rowPool.isEmpty())) {
      ret = new LinearLayout(context);
      ret.setOrientation(LinearLayout.HORIZONTAL);

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);

      // photoMargin is read only when a row is created, so a row made before computePhotoSize has
      // a zero bottom margin, and a pooled row keeps its old margin.
      lp.bottomMargin = photoMargin;

      ret.setLayoutParams(lp);
    } else {
      ret = (LinearLayout)rowPool.removeFirst();
    }

    return ret;
  }

  private void initOrientation() {
    setOrientation(LinearLayout.VERTICAL);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Pooled views hold the context they were created with, so they are dropped once this view
    // leaves its window.
    if (photoPool != null) {
      photoPool.clear();
    }
    if (rowPool != null) {
      rowPool.clear();
    }
  }

  @Override
  public void onClick(View view) {
    PhotoItemView itemView = (PhotoItemView)view;
    ActivityRecordPhotosBrowser.launch(getContext(), itemView.index, this.record);
  }

  public void setRecord(GrowthRecord record) {
    this.record = record;

    int childCount = getChildCount();
    for (int i = 0; i != childCount; i++) {
      LinearLayout row = (LinearLayout)getChildAt(i);
      int rowChildCount = row.getChildCount();
      for (int j = 0; j != rowChildCount; j++) {
        PhotoItemView photo = (PhotoItemView)row.getChildAt(j);
        // Each photo is unbound before it goes back to the pool, so a reused view holds no old
        // data.
        photo.bind(null, 0, 0);
        recyclePhoto(photo);
      }

      row.removeAllViews();
      recycleRow(row);
    }

    removeAllViews();

    List photos = record.getPhotos();
    if ((photos != null) && (!photos.isEmpty())) {
      setVisibility(View.VISIBLE);

      int size = photos.size();
      LinearLayout row = obtainRow(getContext());
      addView(row);

      for (int i = 0; i != size; i++) {
        PhotoItemView photo = obtainPhotoItem(getContext());
        // A new row starts only when a photo needs a place and the current row is full, so no
        // empty row is left at the end.
        if (row.getChildCount() == 3) {
          row = obtainRow(getContext());

          addView(row);
        }
        row.addView(photo);

        // Each photo that is not third in its row gets a right margin; for example, 5 photos make
        // rows 0 to 2 and 3 to 4, with margins after photos 0, 1, 3 and 4.
        if (row.getChildCount() != 3) {
          ((LinearLayout.LayoutParams)photo.getLayoutParams()).rightMargin = photoMargin;
        }

        // Each photo gets its item, its index and the total count.
        photo.bind((PhotoItem)photos.get(i), i, size);
        photo.setOnClickListener(this);
      }
    }
    else
    {
      setVisibility(View.GONE);
    }
  }
}
