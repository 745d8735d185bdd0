/*
 * Plays a zoom from a tapped thumbnail to a full-screen image, then opens the media browser at the
 * same item. Either open overload stores the thumbnail rect, status bar height, media list, start
 * index, child and toast flag in static fields and starts the activity; onCreate takes the rect,
 * the lists and the group and clears them. The image at the start index is decoded from its local
 * file, or downloaded first behind a progress HUD. anmitionImageView then scales and moves it
 * while fading in the background. When the zoom ends, MyAnimationListener opens
 * ActivityMediaBrowser with the groups when a group was passed, or with the flat list otherwise.
 */
package cn.bridaren.shuidi.ui.data.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.ui.widget.viewpager.PhotoView;

import java.util.List;

public class ActivityMediaAnimation extends ActivityClearDrawables implements IFile.FileDownloadListener{
    /**
     * The index, child id, child name and toast flag are not cleared in onCreate, because the
     * animation listener reads them when it opens the browser.
     */
    private static long sChildId;
    private static boolean showTimeToast;
    private static String sChildName;
    private static int sInitIndex;
    private static int destStateBarHeight;
    private static MediaGroup sDestMediaGroup;

    private static List<IMedia> sDestMedias;
    private static List<MediaGroup> sDestMediaGroups;

    /**
     * The thumbnail's rect in screen coordinates; onCreate moves it into rect and clears this
     * static.
     */
    public static Rect destRect;
    private View backGroundView;
    public Rect rect;
    /**
     * Milliseconds, shared by the zoom and the background fade.
     */
    public static final int duration = 300;
    private IFile file;
    private Bitmap bmp;
    private FrameLayout rootView;

    private MediaGroup mediaGroup;

    private List<MediaGroup> mediaGroups;
    private List<IMedia> medias;

    public static void open(Rect rect, int stateBarHeight, List<MediaGroup> mediaGroups, MediaGroup currentMeidaGroup, List<IMedia> medias, int initIndex, long childId, String childName, Activity activity, boolean showToast) {
        ActivityMediaAnimation.destStateBarHeight = stateBarHeight;
        ActivityMediaAnimation.destRect = rect;
        ActivityMediaAnimation.sDestMediaGroups = mediaGroups;
        sDestMediaGroup =currentMeidaGroup;
        ActivityMediaAnimation.sDestMedias = medias;
        ActivityMediaAnimation.sInitIndex = initIndex;
        ActivityMediaAnimation.sChildId = childId;
        ActivityMediaAnimation.sChildName = childName;
        ActivityMediaAnimation.showTimeToast = showToast;

        Intent nt = new Intent(activity, ActivityMediaAnimation.class);
        activity.startActivity(nt);
    }

    /**
     * This overload leaves the group fields untouched; because onCreate nulls them on every
     * launch, mediaGroup ends up null and the browser opens with the flat list.
     */
    public static void open(Rect rect, int stateBarHeight, List<IMedia> medias, int initIndex, long childId, String childName, Activity activity, boolean showToast) {
        ActivityMediaAnimation.destStateBarHeight = stateBarHeight;
        ActivityMediaAnimation.destRect = rect;
        ActivityMediaAnimation.sDestMedias = medias;
        ActivityMediaAnimation.sInitIndex = initIndex;
        ActivityMediaAnimation.sChildId = childId;
        ActivityMediaAnimation.sChildName = childName;
        ActivityMediaAnimation.showTimeToast = showToast;

        Intent nt = new Intent(activity, ActivityMediaAnimation.class);
        activity.startActivity(nt);
    }
    @Override
    protected boolean specialBg() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_media_animation);
        rootView = ((FrameLayout)findViewById(R.id.rootView));
        backGroundView = findViewById(R.id.backGroundView);
        rect = destRect;
        this.destRect = null;

        mediaGroups = sDestMediaGroups;
        mediaGroup = sDestMediaGroup;
        medias = sDestMedias;
        sDestMediaGroups = null;
        sDestMediaGroup = null;
        sDestMedias = null;

        // Without a rect there is nothing to animate from, so the screen closes; the rect has to
        // come from one of the open methods.
        if (rect == null) {
            finish();
        } else {
            // The start index must lie inside medias; the media's image file is what gets decoded
            // and animated.
            IMedia media = medias.get(sInitIndex);
            file = media.image();
            if (file.path() != null) {
                bmp = Util.loadImage(file.path(), 1024);
                anmitionImageView();
            } else {
                SDProgressHUD.showProgressHUB(this);
                // The listener is registered before the download starts; onFileDownloadFinish
                // dismisses the HUD and starts the zoom.
                file.registerDownloadListener(this);
                file.download();
            }

        }
    }

    private class MyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mediaGroup != null){
                ActivityMediaBrowser.open(ActivityMediaAnimation.this, mediaGroups, mediaGroup, medias, sInitIndex, sChildId, sChildName, showTimeToast);
            }else {
                ActivityMediaBrowser.open(ActivityMediaAnimation.this, medias, sInitIndex, sChildId, sChildName, showTimeToast);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    // Grows the image from the tapped thumbnail's rect to full screen while fading in the background
    private void anmitionImageView() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Height leaves out the status bar, matching the content area that the image view fills.
        int screenHeight = getResources().getDisplayMetrics().heightPixels - destStateBarHeight;

        // Moves the rect from screen to content coordinates in place, so this method expects to
        // run once per rect.
        rect.top = rect.top - destStateBarHeight;
        rect.bottom = rect.bottom - destStateBarHeight;

        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;

        PhotoView imageView = new PhotoView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        imageView.setImageBitmap(bmp);
        rootView.addView(imageView, params);

        // Worked example: a 1080 x 1920 screen with a 60 px status bar gives a 1080 x 1860 area,
        // and a 360 x 360 thumbnail gives scaleX 3 and scaleY about 5.17. The view therefore
        // starts at one third of its width and about 0.19 of its height.
        float scaleX = screenWidth * 1.0f / (width * 1.0f);
        float scaleY = screenHeight * 1.0f / (height * 1.0f);

        float scaleXPosition = 0.5f;
        float scaleYPosition = 0.5f;
        int startX = rect.centerX();
        int startY = rect.centerY();
        int endX = screenWidth / 2;
        int endY = screenHeight / 2;
        // Continuing, a thumbnail centred at (180, 420) against an area centre of (540, 930) gives
        // a translation of (360, 510). The translation starts at the negative of this, so the
        // view's centre begins over the thumbnail.
        int transX = endX - startX;
        int transY = endY - startY;

        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        // Fill before shows the shrunken start state right away, and fill after keeps the
        // full-screen end state, so the image does not jump back when the set ends.
        set.setFillBefore(true);
        set.setFillAfter(true);
        set.setDuration(duration);

        ScaleAnimation scaleToAnimation = new ScaleAnimation(1.0f / scaleX, 1.0f, 1.0f / scaleY, 1.0f, Animation.RELATIVE_TO_SELF, scaleXPosition, Animation.RELATIVE_TO_SELF, scaleYPosition);
        TranslateAnimation transAnimation = new TranslateAnimation(-transX, 0, -transY, 0);
        set.addAnimation(scaleToAnimation);
        set.addAnimation(transAnimation);
        // Only the image set has the listener, so the browser opens once, when the zoom ends.
        set.setAnimationListener(new MyAnimationListener());
        imageView.startAnimation(set);

        // The background fades in over the same duration as the zoom.
        AlphaAnimation alphaAni = new AlphaAnimation(0.0f, 1.0f);
        alphaAni.setFillBefore(true);
        alphaAni.setFillAfter(true);
        alphaAni.setDuration(duration);
        backGroundView.startAnimation(alphaAni);
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType fileType, boolean succ) {
        SDProgressHUD.dismiss(this);
        file.unregisterDownloadListener(this);
        // Only a successful download decodes the file and starts the zoom; otherwise nothing more
        // happens here.
        if (succ) {
            bmp = Util.loadImage(file.path(), 1024);
            anmitionImageView();
        }
    }

    @Override
    protected void onDestroy() {
        // bmp is set only once an image has been decoded, so the null check covers screens closed
        // before that.
        if (bmp != null){
           bmp.recycle();
        }
        super.onDestroy();
    }


}
