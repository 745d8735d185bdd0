/*
 * Shows short text toasts with a custom view inflated from R.layout.view_toast, whose
 * view_toast_message TextView holds the message. The public showToast overloads act only when
 * called on the main thread, and the string overloads also drop null or empty text. All such calls
 * are silently ignored on any other thread. The private MyToast methods create the Toast on the
 * application context, default to LENGTH_SHORT, and catch and print any Throwable instead of
 * rethrowing it.
 */
package cn.bridaren.shuidi.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;

public class ToastUtils {
	public static void showToast(Context context, String text) {
		if (TextUtils.isEmpty(text)) {return;}
		// A thread without a Looper has a null myLooper, which never equals the main looper, so
		// such calls do nothing.
		if (android.os.Looper.getMainLooper() == android.os.Looper.myLooper()) {
			MyToast.showToast(context, text);
		}
	}

	/**
	 * The resource-id overloads have no emptiness check; the resource is resolved inside
	 * customView.
	 */
	public static void showToast(Context context, int resid) {
		if (android.os.Looper.getMainLooper() == android.os.Looper.myLooper()) {
			MyToast.showToast(context, resid);
		}
	}

	public static void showToast(Context context, int resid, Object... formatArgs) {
		if (android.os.Looper.getMainLooper() == android.os.Looper.myLooper()) {
			MyToast.showToast(context, resid, formatArgs);
		}
	}

	public static void showToast(Context context, String text, int duration){
		if (TextUtils.isEmpty(text)) {return;}
		if (android.os.Looper.getMainLooper() == android.os.Looper.myLooper()) {
			MyToast.showToast(context, text, duration);
		}
	}
	private static class MyToast {

		public static void showToast(Context context, String text) {
			showToast(context, text, Toast.LENGTH_SHORT);
		}

		public static void showToast(Context context, int resid) {
			showToast(context, resid, Toast.LENGTH_SHORT);
		}

		public static void showToast(Context context, int resid, Object... formatArgs) {
			showToast(context, resid, Toast.LENGTH_SHORT, formatArgs);
		}

		public static void showToast(Context context, int resid, int duration) {
			try {

				// Building on the application context keeps the toast from holding a reference to
				// the calling activity's context.
				Toast toast = new Toast(context.getApplicationContext());
				toast.setView(ToastUtils.customView(context, resid));
				toast.setDuration(duration);
				toast.show();

			} catch (Throwable tr) {
				tr.printStackTrace();
			}

		}

		public static void showToast(Context context, int resid, int duration, Object... formatArgs) {
			try {
				Toast toast = new Toast(context.getApplicationContext());
				// The string is formatted before the view exists; if formatArgs does not fit the
				// resource's placeholders, the exception lands in the catch below.
				toast.setView(ToastUtils.customView(context, context.getString(resid, formatArgs)));
				toast.setDuration(duration);
				toast.show();

			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}

		public static void showToast(Context context, String text, int duration) {
			try {
				Toast toast = new Toast(context.getApplicationContext());
				toast.setView(ToastUtils.customView(context, text));
				toast.setDuration(duration);
				toast.show();
			} catch (Throwable tr) {
				tr.printStackTrace();
			}


		}
	}

	private static View customView(Context context, int resId) {
		View v = findToastView(context);
		// The cast requires view_toast_message in view_toast to be a TextView.
		TextView tv = (TextView) v.findViewById(R.id.view_toast_message);
		tv.setText(resId);
		return v;
	}

	/**
	 * Inflates a new view each time, with no parent, so toasts never share a view.
	 */
	private static View findToastView(Context context){
		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_toast, null);
		return v;
	}

	private static View customView(Context context, String text) {
		View v = findToastView(context);
		TextView tv = (TextView) v.findViewById(R.id.view_toast_message);
		tv.setText(text);
		return v;
	}
}
