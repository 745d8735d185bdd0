/*
 * Base type for one timed animation step in an album template: a start time, a duration, an easing
 * curve and what property is animated. Both nested enums turn template strings into constants by
 * comparing them with name arrays, and subclasses pass the parsed values to the constructor.
 */
package cn.bridaren.shuidi.bg.data.album_template.template.data_structure.unit;

import cn.bridaren.shuidi.bg.data.album_template.template.data_structure.AlbumTemplate;

public abstract class Anima {

	public static enum KInterpolator {
		kLinear, kAccelerte, kDecelerate, kAccelerateDecelerate;
		static public KInterpolator getInstanceByString(String s) {
			// Entry 0 ("linear") is never compared, because kLinear is the fallback for it and for
			// any unrecognised name; a null string throws NullPointerException.
			if (s.equals(interpolatorNames[1])) {
				return kAccelerte;
			}
			if (s.equals(interpolatorNames[2])) {
				return kDecelerate;
			}
			if (s.equals(interpolatorNames[3])) {
				return kAccelerateDecelerate;
			}
			return kLinear;
		}
	}
	public static final String[] interpolatorNames = {"linear",
		"accelerte", "decelerate", "accelerateDecelerate"};

	public static enum KAnimType {
		kTranslate, kScale, kAlpha, kRotateZ, kRotateY, kRotateX;
		/**
		 * Matches by position in AlbumTemplate.animTypeNames and returns null when nothing
		 * matches, so callers must check for null before using the result.
		 */
		static public KAnimType getInstanceByString(String s) {
			if (s.equals(AlbumTemplate.animTypeNames[0])) {
				return kTranslate;
			}
			if (s.equals(AlbumTemplate.animTypeNames[1])) {
				return kScale;
			}
			if (s.equals(AlbumTemplate.animTypeNames[2])) {
				return kAlpha;
			}
			if (s.equals(AlbumTemplate.animTypeNames[3])) {
				return kRotateZ;
			}
			if (s.equals(AlbumTemplate.animTypeNames[4])) {
				return kRotateY;
			}
			if (s.equals(AlbumTemplate.animTypeNames[6])) {
				return kRotateX;
			}
			return null;
		}
	}

	public long startTime, duration;
	public KInterpolator interpolator;
	public KAnimType animType;

	/**
	 * Stores the four values as given, with no range or null checks; a null animType from
	 * getInstanceByString is kept as is.
	 */
	public Anima(long startTime, long duration, KInterpolator interpolator,
			KAnimType animType) {
		this.startTime = startTime;
		this.duration = duration;
		this.interpolator = interpolator;
		this.animType = animType;
	}
}
