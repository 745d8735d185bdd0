/*
 * Builds the two kinds of background drawables used across the screens. Each public create method
 * that returns a ButtonDrawable delegates to createPressable, so all of them give the same normal
 * and checked popup-item bitmaps with equal insets. Each one that returns a ButtonDrawable2
 * delegates to createPlain, with the card bitmap and no insets. The four release methods each just
 * call the drawable's release.
 */
package cn.bridaren.shuidi.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.views.ButtonDrawable;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;

/**
 * Makes the bitmap backgrounds of the screens: pressable ones for buttons and rows, plain ones for
 * pages. Each call decodes its own bitmaps; the screen hands the drawable back to release them.
 */
public class DrawableFactory {

	/**
	 * Decodes anew on each call and caches nothing, so two drawables made here never share a
	 * bitmap object.
	 */
	public static Bitmap decodeBitmap(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}

	private static ButtonDrawable createPressable(Resources res) {
		ButtonDrawable d = new ButtonDrawable();
		// The dimension is read in pixels, so the four equal insets scale with screen density.
		int inset = res.getDimensionPixelSize(R.dimen.broadSideMenu_itme_bg_top_height);
		d.setBitmaps(decodeBitmap(res, R.drawable.popup_item_bg_normal),
				decodeBitmap(res, R.drawable.popup_item_bg_checked), inset, inset, inset, inset);
		return d;
	}

	private static ButtonDrawable2 createPlain(Resources res) {
		ButtonDrawable2 d = new ButtonDrawable2();
		// The plain background gets a single bitmap and zero insets, where the pressable one gets
		// two bitmaps.
		d.setBitmap(decodeBitmap(res, R.drawable.card_bg), 0, 0, 0, 0);
		return d;
	}

	public static ButtonDrawable createTitledButtonBackground(Resources res) {
		return createPressable(res);
	}

	public static ButtonDrawable createButtonDrawable(Resources res) {
		return createPressable(res);
	}

	public static ButtonDrawable createTopItemBackground(Resources res) {
		return createPressable(res);
	}

	public static ButtonDrawable createMiddleItemBackground(Resources res) {
		return createPressable(res);
	}

	public static ButtonDrawable createBottomItemBackground(Resources res) {
		return createPressable(res);
	}

	public static ButtonDrawable createSingleItemBackground(Resources res) {
		return createPressable(res);
	}

	public static ButtonDrawable createSendButtonBackground(Resources res) {
		return createPressable(res);
	}

	public static ButtonDrawable createButtonBackground(Resources res) {
		return createPressable(res);
	}

	public static ButtonDrawable createBottomBarDrawable(Resources res) {
		return createPressable(res);
	}

	public static ButtonDrawable2 createInputBackground(Resources res) {
		return createPlain(res);
	}

	public static ButtonDrawable2 createPageBackground(Resources res) {
		return createPlain(res);
	}

	public static ButtonDrawable2 createBackgroundDrawable(Resources res) {
		return createPlain(res);
	}

	public static void release(ButtonDrawable2 d) {
		d.release();
	}

	public static void recycle(ButtonDrawable2 d) {
		d.release();
	}

	public static void releaseItemBackground(ButtonDrawable2 d) {
		d.release();
	}

	public static void releasePageBackground(ButtonDrawable2 d) {
		d.release();
	}
}
