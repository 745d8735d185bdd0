/*
 * Base for template animations, holding start offset, duration, interpolator and animation kind,
 * plus enums that turn template strings into those kinds; subclasses add the target values for
 * each kind.
 */
package cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit;

import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;

public abstract class Anima {
	/**
	 * Index order matters: KInterpolator.getInstanceByString matches positions 1 to 3 and treats
	 * everything else as linear.
	 */
	public static final String[] interpolators = { "linear", "accelerte",
			"decelerate", "accelerateDecelerate" };

	public static enum KAnimType {
		kTranslate, kScale, kAlpha, kRotateZ, kRotateY, kRotateX;

		/**
		 * Unmatched strings give null, and a null argument throws NullPointerException since
		 * equals is called on it.
		 */
		public static KAnimType getInstanceByString(String temp) {
			return temp.equals(DAlbumTemplate.aniTypes[0]) ? kTranslate
					: temp.equals(DAlbumTemplate.aniTypes[1]) ? kScale : temp
							.equals(DAlbumTemplate.aniTypes[2]) ? kAlpha : temp
							.equals(DAlbumTemplate.aniTypes[3]) ? kRotateZ
							: temp.equals(DAlbumTemplate.aniTypes[4])
									? kRotateY
									: temp.equals(DAlbumTemplate.aniTypes[6]) ? kRotateX
											: null;
		}
	}

	public static enum KInterpolator { // 插值器
		kLinear, kAccelerte, kDecelerate, kAccelerateDecelerate;

		/**
		 * Any string other than entries 1 to 3, including an unknown one, yields kLinear; null
		 * still throws.
		 */
		public static KInterpolator getInstanceByString(String temp) {
			return temp.equals(interpolators[1]) ? kAccelerte : temp
					.equals(interpolators[2]) ? kDecelerate : temp
					.equals(interpolators[3]) ? kAccelerateDecelerate
					: kLinear;
		}
	}

	public Anima(long so, long d, KInterpolator inter, KAnimType at) {
		this.startOffset = so;
		this.duration = d;
		this.interpolator = inter;
		this.animType = at;
	}

	public long startOffset; // 动画是在开始后 立即执行还是延时执行
	public long duration; // 动画执行的时间
	public KInterpolator interpolator; // 插值器
	public KAnimType animType;
}
