/*
 * Shows, updates and removes a blocking progress overlay for an activity. Each static entry point
 * except isShowing first passes the activity through SDEditSheet.getRootActivity, then looks up
 * the overlay inside the activity's R.id.rootView view. showProgressHUB reuses an overlay it
 * finds, so repeated calls only change the message text. Otherwise it builds a new overlay, adds
 * it to the root view and starts its spin. dismiss stops the spin before removing the view.
 */
package cn.bridaren.shuidi.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

/**
 * Full-screen overlay added to the activity's R.id.rootView layout; at most one per root
 * activity, found again by its id.
 */
public class SDProgressHUD extends FrameLayout {
    private ImageView progressImage;
    private TextView messageView;
    /**
     * Built once per overlay in the constructor and reused; it is started when the overlay is
     * first added and cleared by stopAnimation.
     */
    private RotateAnimation spinAnimation;

    public static SDProgressHUD showProgressHUB(Activity activity) {
        return showProgressHUB(activity, null);
    }

    /**
     * A null or empty message hides the text line. When an overlay already exists only its message
     * changes and the spin is not restarted.
     */
    public static SDProgressHUD showProgressHUB(Activity activity, String message) {
        activity = SDEditSheet.getRootActivity(activity);
        SDProgressHUD hud = (SDProgressHUD) findHud(activity);
        if (hud != null) {
            hud.setMessage(message);
        } else {
            hud = new SDProgressHUD(activity);
            hud.setMessage(message);
            ViewGroup layout = findRootLayout(activity);
            LayoutParams layoutParams = new LayoutParams(-1, -1);
            layoutParams.gravity = Gravity.CENTER;
            // The id must be set before addView so the next findHud call finds this overlay and no
            // second one is added.
            hud.setId(R.id.view_progress_hub);
            layout.addView(hud);
            hud.startAnimation();
        }
        return hud;
    }

    private SDProgressHUD(Context context) {
        super(context);
        // Inflates with attach set to true, so the layout's children become children of this
        // overlay and the findViewById lookups below search them.
        LayoutInflater.from(context).inflate(R.layout.view_sd_progress_hud, this, true);
        messageView = (TextView) findViewById(R.id.textProgress);
        progressImage = (ImageView) findViewById(R.id.imageProgress);
        initAnimation();
    }

    private void initAnimation() {
        // The pivot sits at half of the image's own width and height, so the image turns about its
        // centre. With the linear interpolator one full turn takes 1200 ms at a steady speed.
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(1200);
        spinAnimation.setFillAfter(true);
        // -1 is Animation.INFINITE, so the spin runs until clearAnimation in stopAnimation.
        spinAnimation.setRepeatCount(-1);
        spinAnimation.setRepeatMode(Animation.RESTART);
    }

    private void setMessage(String message) {
        // GONE rather than INVISIBLE, so the hidden text takes no space in the overlay.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    private void startAnimation() {
        progressImage.startAnimation(spinAnimation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Eat all the touch event.
        return true;
    }

    /**
     * Does nothing when no overlay is found, so it never creates one.
     */
    public static void updateMessage(Activity activity, String message) {
        activity = SDEditSheet.getRootActivity(activity);
        SDProgressHUD hud = (SDProgressHUD) findHud(activity);
        if (hud != null) {
            hud.setMessage(message);
        }
    }

    /**
     * Unlike the other entry points, this searches the given activity directly without mapping it
     * to its root activity.
     */
    public static boolean isShowing(Activity activity) {
        return findHud(activity) != null;
    }

    private void stopAnimation() {
        progressImage.clearAnimation();
    }

    /**
     * Does nothing when no overlay is found. The infinite rotation is cleared before the view is
     * removed.
     */
    public static void dismiss(Activity activity) {
        activity = SDEditSheet.getRootActivity(activity);
        SDProgressHUD hud = (SDProgressHUD) findHud(activity);
        if (hud != null) {
            hud.stopAnimation();
            ViewGroup layout = findRootLayout(activity);
            layout.removeView(hud);
        }
    }

    /**
     * Precondition: the activity must contain a view with id rootView, or the chained findViewById
     * call throws NullPointerException.
     */
    private static View findHud(Activity activity) {
        return activity.findViewById(R.id.rootView).findViewById(R.id.view_progress_hub);
    }

    /**
     * The cast requires rootView to be a ViewGroup. The overlay is both added to and removed from
     * this view.
     */
    private static ViewGroup findRootLayout(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.rootView);
    }
}
