/*
 * Hands its four constructor arguments to Anima and holds three displacement values set by
 * initAnimation, which are 0 until that call.
 */
package cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit;

/**
 * 平移动画, 位移量为相对于画面宽高的比例
 */
public class TAnimation extends Anima { // translate animation
	public TAnimation(long so, long d, KInterpolator inter, KAnimType at) {
		super(so, d, inter, at);
	}

	public float dx;
	public float dy;
	public float dz;

	public void initAnimation(float dx, float dy, float dz) {
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
	}
}
