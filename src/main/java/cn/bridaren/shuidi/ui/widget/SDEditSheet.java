/*
 * Shows a bottom action sheet as a full-window overlay. The constructor attaches the overlay,
 * hidden, to the rootView frame of the outermost activity. The overlay has a dim background and a
 * bottom-aligned vertical container whose first child is always the message text. Callers add
 * buttons, share icons or notes, and show slides the container up. A click on an item or a touch
 * elsewhere on the overlay starts the slide-down, and the overlay becomes GONE only when that
 * ends. Each item carries its action id as an Integer tag, which onClick hands to the
 * OnEditItemSelectedListener.
 */
package cn.bridaren.shuidi.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

public class SDEditSheet extends FrameLayout implements View.OnClickListener {

    /**
     * Only the hide animation is wired to this listener, so it hears the start and end of
     * dismissal but never of showing.
     */
    public static interface SDEditSheetAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    public static interface OnEditItemSelectedListener {
        void onEditItemSelected(int action);
    }

    /**
     * Chooses a button's background and text color in addEditItem; kOtherAction and kShareAction
     * look the same.
     */
    public static enum EditType {
        kPhotoEdit, kDestructAction, kCancelAction, kOtherAction, kShareAction, kNone
    }

    private OnEditItemSelectedListener actionListener;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private FrameLayout rootView;
    private LinearLayout container;
    /**
     * True until a button or share row is added. The first one gets edit_sheet_zero_margin above
     * it, later ones edit_sheet_same_type_margin; removeAllEditItem sets it back to true.
     */
    private boolean firstButton = true;
    private SDEditSheetAnimationListener animationListener;
    private TextView messageView;

    public SDEditSheet(Activity activity, OnEditItemSelectedListener listener, String message) {
        super(activity);
        init(activity, listener, message);
    }

    public SDEditSheet(Activity activity, OnEditItemSelectedListener listener) {
        super(activity);
        init(activity, listener, null);
    }

    // Walks up to the outermost parent activity.
    static Activity getRootActivity(Activity activity) {
        Activity root = activity;

        // getParent is non-null only for an activity embedded in another, so the loop ends at the
        // activity that hosts the whole window.
        while (true) {
            Activity parent = root.getParent();
            if (parent == null)
                break;
            root = parent;
        }
        return root;
    }

    private void init(Activity activity, OnEditItemSelectedListener listener, String message) {
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        vlp.gravity = Gravity.BOTTOM;
        container = new LinearLayout(activity);
        this.addView(container, vlp);

        // The overlay goes into the root activity's rootView, which must be a FrameLayout, so it
        // can cover the whole window. It stays GONE until show.
        Activity ra = getRootActivity(activity);
        setVisibility(GONE);
        rootView = (FrameLayout) ra.findViewById(R.id.rootView);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        rootView.addView(this);

        setBackgroundColor(getResources().getColor(R.color.black_10));
        this.actionListener = listener;

        container.setBackgroundColor(getResources().getColor(R.color.bgGray));
        int padding = getResources().getDimensionPixelSize(
                R.dimen.edit_sheet_vg_container_padding_left_right);
        int paddingTopBottom = getResources().getDimensionPixelSize(
                R.dimen.edit_sheet_vg_container_padding_top);
        container.setPadding(padding, paddingTopBottom, padding, paddingTopBottom);
        container.setOrientation(LinearLayout.VERTICAL);

        messageView = new TextView(ra);
        messageView.setTextColor(Color.parseColor("#808080"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.edit_sheet_message_text_size));
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin equals the container's vertical padding, spacing the message from the
        // first item.
        mlp.bottomMargin = paddingTopBottom;
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);

        container.addView(messageView, mlp);
        // Runs after the message view is added, so a null message hides it while it still holds
        // index 0 of the container.
        updateMessage(message);

        // Slides the container from one full height below its place up into place in 300 ms;
        // hideAnimation below runs the reverse.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(300);

        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        hideAnimation.setDuration(300);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only here, so isShowing stays true while the slide-down runs.
                setVisibility(GONE);
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationStart();
                }
            }
        });
    }

    public void removeAllEditItem() {
        // Keeps index 0, the message view, and removes the rest. With a message and three items
        // the count is 4, so three views go, starting at index 1.
        container.removeViews(1, container.getChildCount() - 1);
        firstButton = true;
    }

    public void addShareToEditItemAnotherSequence(int qqActionId, int wechatFriendActionId, int sinaActionId, int wechatActionId) {
        // Forwards the same ids in the other method's parameter order, with the last argument
        // moving to first place.
        addShareToEditItem(wechatActionId, qqActionId, wechatFriendActionId, sinaActionId);
    }

    public void addShareToEditItem(int wechatActionId, int qqActionId, int wechatFriendActionId, int sinaActionId) {
        LinearLayout bn = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.sd_edit_sheet_share_to, null, false);

        ImageView wechat = (ImageView) bn.findViewById(R.id.shareToWechat);
        wechat.setOnClickListener(this);
        // The id is boxed to an Integer tag, which onClick casts back.
        wechat.setTag(wechatActionId);

        ImageView qq = (ImageView) bn.findViewById(R.id.shareToQQ);
        qq.setOnClickListener(this);
        qq.setTag(qqActionId);

        ImageView sina = (ImageView) bn.findViewById(R.id.shareToSina);
        sina.setOnClickListener(this);
        sina.setTag(sinaActionId);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.addView(bn, params);
        // Counts as the first item for margin purposes, so a following button gets the same_type
        // margin.
        firstButton = false;
    }

    /**
     * Null hides the message; any other text shows it.
     */
    public void updateMessage(String message) {
        if (message == null) {
            messageView.setVisibility(GONE);
        } else {
            messageView.setVisibility(VISIBLE);
            messageView.setText(message);
        }
    }

    public void addEditItem(String title, int action, EditType buttonType) {
        Button bn = new Button(getContext());
        bn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.edit_sheet_bn_text_size));
        bn.setText(title);

        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.edit_sheet_bn_height));

        if (firstButton) {
            vlp.topMargin = getResources().getDimensionPixelSize(
                    R.dimen.edit_sheet_zero_margin);
            firstButton = false;
        } else {
            vlp.topMargin = getResources().getDimensionPixelSize(
                    R.dimen.edit_sheet_same_type_margin);
        }
        // Every EditType has a case; kNone comes last, so it needs no break.
        switch (buttonType) {
            case kPhotoEdit:
                bn.setBackgroundResource(R.drawable.bn_white_selector);
                bn.setTextColor(getResources().getColor(R.color.bn_blue));
                break;
            case kDestructAction:
                bn.setTextColor(Color.RED);
                bn.setBackgroundResource(R.drawable.bn_white_selector);
                break;

            case kCancelAction:
                bn.setTextColor(Color.parseColor("#505050"));
                bn.setBackgroundResource(R.drawable.bn_gray_selector);
                break;

            case kOtherAction:
                bn.setBackgroundResource(R.drawable.bn_green_selector);
                bn.setTextColor(Color.WHITE);
                break;
            case kShareAction:
                bn.setBackgroundResource(R.drawable.bn_green_selector);
                bn.setTextColor(Color.WHITE);
                break;
            case kNone:
                bn.setBackgroundResource(R.drawable.bn_white_selector);
                bn.setTextColor(Color.BLACK);
        }

        bn.setOnClickListener(this);
        // onClick reads this Integer tag back as the reported action.
        bn.setTag(action);
        container.addView(bn, vlp);
    }

    public void addIntroduceTitle(String msg) {
        // Built as a Button but given a transparent background, no listener and no tag. Since
        // Buttons are clickable, it takes taps without reporting an action or dismissing.
        TextView tv = new Button(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.edit_sheet_bn_text_size));
        tv.setText(msg);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tv.setLines(1);
        tv.setBackgroundColor(Color.argb(0, 0, 0, 0));
        tv.setTextColor(Color.parseColor("#505050"));
        tv.setGravity(Gravity.CENTER);
        container.addView(tv, vlp);
    }

    /**
     * Returns true when the sheet was showing and a dismissal started, so the caller can skip its
     * default back handling.
     */
    public boolean onBackPressed() {
        boolean ret = false;
        if (isShowing()) {
            dismiss();
            ret = true;
        }
        return ret;
    }

    public void addNoteText(String msg) {
        TextView tv = new TextView(getContext());
        // The one-argument setTextSize uses scaled pixels, unlike the pixel sizes elsewhere; the
        // padding below is in raw pixels.
        tv.setTextSize(14);
        tv.setText(msg);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tv.setLines(1);
        tv.setBackgroundColor(Color.argb(0, 0, 0, 0));
        tv.setTextColor(Color.parseColor("#808080"));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(10, 0, 10, 30);
        container.addView(tv, vlp);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        // The overlay becomes visible first so the container is drawn while it slides in.
        setVisibility(View.VISIBLE);
        container.startAnimation(showAnimation);
    }

    public void dismiss() {
        // Only starts the slide-down; the hide animation's end makes the overlay GONE.
        container.startAnimation(hideAnimation);
    }

    public int getItemCount() {
        // Subtracts only the message view, so titles, notes and share rows count as items too.
        return container.getChildCount() - 1;
    }

    @Override
    public void onClick(View v) {
        // Dismissal starts before reporting, so the listener runs while the sheet is still sliding
        // out.
        dismiss();

        int action;
        // Only Buttons from addEditItem and ImageViews from addShareToEditItem get this listener,
        // and both carry an Integer tag.
        if (v instanceof Button) {
            action = (Integer) ((Button) v).getTag();
        } else {
            action = (Integer) ((ImageView) v).getTag();
        }

        this.actionListener.onEditItemSelected(action);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Any touch not taken by a child, such as one on the dimmed area, starts dismissal.
        // Returning true keeps the touch from views behind the overlay.
        dismiss();
        return true;
    }

    public void setAnimationListener(SDEditSheetAnimationListener l) {
        this.animationListener = l;
    }

    /**
     * Takes a color resource id and resolves it, not a color value.
     */
    public void setBgColor(int color) {
        container.setBackgroundColor(getResources().getColor(color));
    }
}
