/*
 * Static helpers that keep one-time onboarding flags in the preferences returned by
 * UserPerferences.perference(), with every write committed synchronously. The two first-click
 * flags read as true until a setNot method stores false. showInviteDialog counts entries into the
 * app and stores a flag the first time it decides to show, after which it returns false while that
 * flag stays set. isClickedView hit-tests a touch against a view's visible area on screen.
 */
package cn.bridaren.shuidi.ui.main;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import cn.bridaren.shuidi.background.Utils.UserPerferences;

public class GuideManager {
	private static String isFirstClickPlusIcon = "main_tab_first_click_plus_icon";
	private static String isFirstClickPhotoIcon = "main_tab_first_click_photo_icon";
	private static String enterApplicationCount = "enterApplicationCount";
	private static String showInviteDialog = "show_invite_dialog";

	public static void setNotFirstClickPlusIcon() {
		UserPerferences.perference().edit().putBoolean(isFirstClickPlusIcon, false).commit();
	}

	public static void setNotFirstClickPhotoIcon() {
		UserPerferences.perference().edit().putBoolean(isFirstClickPhotoIcon, false).commit();
	}

	public static void setFirstClickPlusIcon() {
		UserPerferences.perference().edit().putBoolean(isFirstClickPlusIcon, true).commit();
	}

	public static void setFirstClickPhotoIcon() {
		UserPerferences.perference().edit().putBoolean(isFirstClickPhotoIcon, true).commit();
	}

	public static boolean isFirstClickPlusIcon() {
		return UserPerferences.perference().getBoolean(isFirstClickPlusIcon, true);
	}

	public static boolean isFirstClickPhotoIcon() {
		return UserPerferences.perference().getBoolean(isFirstClickPhotoIcon, true);
	}
	
	/**
	 * Every call made while the flag is unset adds one to the stored entry count, so it should run
	 * once per app entry. Trace: first call stores 1 and returns false; a second call with
	 * timeLineItems 3, after the photo icon was already clicked, stores 2, sets the flag and
	 * returns true.
	 */
	public static boolean showInviteDialog(int timeLineItems) {
		boolean show = false;
		boolean anyedShow = UserPerferences.perference().getBoolean(showInviteDialog, false);
		if (!anyedShow) {
			int enterCount = UserPerferences.perference().getInt(enterApplicationCount, 0);
			enterCount++;
			UserPerferences.perference().edit().putInt(enterApplicationCount, enterCount).commit();
			// All three conditions must hold: the timeline is not empty, this is at least the
			// second counted entry, and the photo-icon flag has been set to false.
			if (timeLineItems > 0 && enterCount >= 2 && !isFirstClickPhotoIcon()) {
				UserPerferences.perference().edit().putBoolean(showInviteDialog, true).commit();
				show = true;
			}
		}
		return show;
	}
	
	
	public static boolean isClickedView(View view, MotionEvent event) {
		Rect tabRect = new Rect();
		view.getGlobalVisibleRect(tabRect);
		// Raw coordinates are screen-relative, as is the global visible rect, so the two can be
		// compared directly; the float-to-int casts truncate.
		return tabRect.contains((int)event.getRawX(), (int)event.getRawY());
	}

}
