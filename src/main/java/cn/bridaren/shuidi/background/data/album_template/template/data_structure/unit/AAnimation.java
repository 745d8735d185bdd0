/*
 * Describes an alpha animation: the shared timing fields come from Anima, and initAnimation stores
 * the target opacity in dA.
 */
package cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit;

public class AAnimation extends Anima {
	public AAnimation(long so, long d, KInterpolator inter, KAnimType at) {
		super(so, d, inter, at);
	}

	// 透明度，(0.0到1.0)
	public float dA;

	public void initAnimation(float a) {
		dA = a;
	}

}
