/*
 * Wraps an AlertDialog that the constructor builds once from the dlg_taskwaiting layout, showing a
 * message beside an image that spins without end. Each show variant sets the message, starts the
 * spin and shows the dialog, replacing any earlier cancel listener. That listener runs when the
 * user cancels the dialog. dismiss hides the dialog and stops the spin. clear drops the dialog and
 * its views, so a later show throws NullPointerException.
 */
package cn.cydevex.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.common_lib.R;

public class TaskWaitingDlg{
	private RotateAnimation animation;
	private ImageView imgView;
	private AlertDialog dlg;
	private TextView messageView;

	public interface OnTaskCancelListener{
		void onTaskCancel();
	}
	private OnTaskCancelListener listener;

	public TaskWaitingDlg(Context context) {
		createDlg(context);
	}
	public void show(String message){
		// The forms without a listener reset it to null, so a listener from an earlier show cannot
		// fire for this task.
		listener = null;
		messageView.setText(message);
		imgView.startAnimation(animation);
		dlg.show();
	}

	public void show(int resId){
		listener = null;
		messageView.setText(resId);
		imgView.startAnimation(animation);
		dlg.show();
	}

	public void show(String message,OnTaskCancelListener listener){
		this.listener = listener;
		messageView.setText(message);
		imgView.startAnimation(animation);
		dlg.show();
	}

	public void show(int resId,OnTaskCancelListener listener){
		this.listener = listener;
		messageView.setText(resId);
		imgView.startAnimation(animation);
		dlg.show();
	}

	private void createDlg(Context context){
		// Pivots at the image's own center (0.5, 0.5 relative to itself) and turns 360 degrees
		// every 1000 ms at linear speed, restarting forever.
		animation = new RotateAnimation(0.0f,360.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(1000);
		animation.setFillAfter(true);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.dlg_taskwaiting, null, true);
		messageView = (TextView) view.findViewById(R.id.waitingDlgMessage);
		imgView = (ImageView)view.findViewById(R.id.waitingImg);

		builder.setView(view);
		dlg = builder.create();
		// The listener field is read at cancel time, so the listener set by the latest show is the
		// one called.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(listener != null){
					listener.onTaskCancel();
				}
			}
		});
	}

	/**
	 * The spin is cleared only when the dialog was showing.
	 */
	public void dismiss(){
		if(dlg != null && dlg.isShowing()){
			dlg.dismiss();
			imgView.clearAnimation();
		}
	}

	public boolean isShowing(){
		return (dlg != null && dlg.isShowing());
	}

	/**
	 * Each step is null-guarded on dlg, so calling clear twice is harmless. After it, isShowing
	 * returns false and dismiss does nothing.
	 */
	public void clear(){
		if(dlg != null){
			if(dlg.isShowing())
				dlg.dismiss();
			dlg.setView(null);
		}
		imgView = null;
		messageView = null;
		dlg = null;
	}
}
