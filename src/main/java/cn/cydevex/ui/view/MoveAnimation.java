/*
 * Moves a view through a callback instead of a Transformation. Each frame computes the integer
 * offset from the start for the interpolated time and passes only the change since the previous
 * frame to MoveImp.moveView. The animation registers itself as its own listener so it can snap to
 * the end when it finishes, and it forwards each event to the listener the caller set.
 */
package cn.cydevex.ui.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MoveAnimation extends Animation implements Animation.AnimationListener{
	private AnimationListener l;
	float fromX;
	float fromY;
	float toX;
	float toY;
	MoveImp imp;
	float dx;
	float dy;
	int lastDx;
	int lastDy;
	@Override
	public void setAnimationListener(AnimationListener listener) {
		l = listener;
	}
	@Override
	public void onAnimationStart(Animation animation) {
		if(l != null)
			l.onAnimationStart(animation);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		
		this.applyTransformation(1.0f, null);//结束时移动到终点
		
		if(l != null)
			l.onAnimationEnd(animation);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		if(l != null)
			l.onAnimationRepeat(animation);
	}
	@Override
	public void start() {
		super.start();
	}
	public MoveAnimation(float fromX,float toX,float fromY,float toY,MoveImp imp) {
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
		this.imp = imp;
		dx = toX - fromX;
		dy = toY - fromY;
		lastDx = 0;
		lastDy = 0;
		super.setAnimationListener(this);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// A frame at time zero resets the running offset, so a restart does not subtract the
		// previous run's total.
		if(interpolatedTime == 0){
			lastDx = 0;
			lastDy = 0;
		}
		
		// Casting truncates toward zero. For example, with dx 10, time 0.25 gives 2 and time 0.5
		// gives 5, so moveView receives 2 and then 3.
		int tDx = (int)(dx * interpolatedTime);
		int tDy = (int)(dy * interpolatedTime);
		imp.moveView(tDx-lastDx, tDy-lastDy);
		lastDx = tDx;
		lastDy = tDy;
	}

	public interface MoveImp{
		void moveView(int dx,int dy);
	}
}
