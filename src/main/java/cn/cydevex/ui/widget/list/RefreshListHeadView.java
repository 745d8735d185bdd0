/*
 * Header view for RefreshList: setState records the new state and updates an arrow, a tip text and
 * a spinner to match. The arrow flips up when release is ready and back down when dragging back
 * from it. Refreshing hides the arrow and spins the spinner until the header is hidden.
 */
package cn.cydevex.ui.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.common_lib.R;

public class RefreshListHeadView extends LinearLayout implements RefreshHeader {
    private TextView tipsText;

    private ImageView refreshingImage;

    private ImageView arrowImage;
    private RotateAnimation arrowUpAnim;
    private RotateAnimation arrowDownAnim;
    private RotateAnimation spinAnim;

    /**
     * Starts hidden, matching the state RefreshList sets when it attaches the header.
     */
    private State state = State.kStateHide;
    
    public RefreshListHeadView(Context context) {
        super(context);
        initViews(context);
    }

    public RefreshListHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_refresh_list_header, this, true);

        tipsText = (TextView) findViewById(R.id.head_tipsTextView);
        arrowImage = (ImageView) findViewById(R.id.head_arrowImageView);
        refreshingImage = (ImageView) findViewById(R.id.imgRefreshing);

        arrowImage.setMinimumWidth(70);
        arrowImage.setMinimumHeight(50);

        // Rotations pivot on the view's centre; fillAfter keeps the arrow at its final angle
        // between state changes.
        arrowUpAnim = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        arrowUpAnim.setInterpolator(new LinearInterpolator());
        arrowUpAnim.setDuration(250);
        arrowUpAnim.setFillAfter(true);

        // The reverse flip, played only when dragging back from the release state.
        arrowDownAnim = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        arrowDownAnim.setInterpolator(new LinearInterpolator());
        arrowDownAnim.setDuration(200);
        arrowDownAnim.setFillAfter(true);

        //旋转动画
        spinAnim = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // One full turn per second, repeating until showHidden clears it.
        spinAnim.setInterpolator(new LinearInterpolator());
        spinAnim.setDuration(1000);
        spinAnim.setRepeatCount(RotateAnimation.INFINITE);

        tipsText.setText(R.string.pull_down_refresh);
        
        // Lets the layout run its own draw pass, which a LinearLayout skips by default.
        setWillNotDraw(false);
    }

    /**
     * 显示松开刷新
     */
    public void showReleaseTip() {
        tipsText.setVisibility(View.VISIBLE);

        arrowImage.clearAnimation();
        arrowImage.startAnimation(arrowUpAnim);
        tipsText.setText(R.string.release_to_refresh);
    }

    /**
     * 显示下拉刷新
     * @param bReverseAnim 是否反转动画（反转动画在状态为松开刷新时显示）
     */
    public void showPullDownTip(boolean bReverseAnim) {
        tipsText.setVisibility(View.VISIBLE);

        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.VISIBLE);

        if (bReverseAnim) {
            arrowImage.clearAnimation();
            arrowImage.startAnimation(arrowDownAnim);
            tipsText.setText(R.string.pull_down_refresh);
        } else {
            tipsText.setText(R.string.pull_down_refresh);
        }
    }

    /**
     * 显示正在刷新
     */
    public void showRefreshing() {
        arrowImage.clearAnimation();
        // The arrow stays gone until showPullDownTip shows it again at the next drag.
        arrowImage.setVisibility(View.GONE);
        tipsText.setText(R.string.refreshing);

        refreshingImage.setVisibility(View.VISIBLE);
        refreshingImage.startAnimation(spinAnim);
    }

    /**
     * 默认状态
     */
    public void showHidden() {
        arrowImage.clearAnimation();
        tipsText.setText(R.string.pull_down_refresh);

        refreshingImage.clearAnimation();
        // INVISIBLE keeps the spinner's space in the layout.
        refreshingImage.setVisibility(View.INVISIBLE);
    }

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void setState(State state1) {
		// The old state is read before it is overwritten, so the drag state can tell whether to
		// play the reverse flip.
		switch (state1) {
		case kStateDragToRefresh:
			showPullDownTip(state == State.kStateReleaseToRefresh);
			break;
		case kStateReleaseToRefresh:
			showReleaseTip();
			break;
		case kStateHide:
			showHidden();
			break;
		case kStateRefreshing:
			showRefreshing();
			break;
		}
		
		state = state1;
	}
}
