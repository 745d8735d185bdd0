/*
 * Rotation animation about one axis, where initAnimation stores the two pivot coordinates that lie
 * in the plane of rotation and getPivot1 and getPivot2 hand them back in the same order.
 */
package cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit;

/**
 * 旋转 被分解为 z, y, x 三个轴的旋转
 */
public class RAnimation extends Anima { // rotate animation
	public RAnimation(long so, long d, KInterpolator inter, KAnimType at) {
		super(so, d, inter, at);
		this.type = at;
	}
	private KAnimType type ;
	public float degree;

	/**
	 * For kRotateY, a and b become pivotX and pivotZ, so initAnimation(5, 7, 90) makes getPivot1
	 * return 5 and getPivot2 return 7; a non-rotation type stores only the degree.
	 */
	public void initAnimation(float a, float b, float d) {
		switch (type) {
		case kRotateZ:
			pivotX = a;
			pivotY = b;
			break;
		case kRotateY:
			pivotX = a;
			pivotZ = b;
			break;
		case kRotateX:
			pivotY = a;
			pivotZ = b;
			break;
		default:
			break;
		}
		this.degree = d;
	}

	// 旋转中心点
	public float getPivot1() { // 根据 type 的不同,返回对应 轴上的坐标
		return type == KAnimType.kRotateZ ? pivotX : (type == KAnimType.kRotateY ? pivotX : (type == KAnimType.kRotateX ? pivotY : 0f )) ;
	}

	public float getPivot2() { // 根据 type 的不同,返回对应 轴上的坐标
		return type == KAnimType.kRotateZ ? pivotY : (type == KAnimType.kRotateY ? pivotZ : (type == KAnimType.kRotateX ? pivotZ: 0f )) ;
		
	}

	private float pivotX;
	private float pivotY;
	private float pivotZ;

}
