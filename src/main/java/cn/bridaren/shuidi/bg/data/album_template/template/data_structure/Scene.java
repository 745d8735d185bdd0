/*
 * Describes one scene of an album template: its size, id, entry animation, start time, layout,
 * offsets and a map of elements keyed by id. Animation names are turned into InAnimationType
 * values by position in animationTypeNames, and the offset getters return magnitudes only.
 */
package cn.bridaren.shuidi.bg.data.album_template.template.data_structure;

import java.util.HashMap;

public class Scene {

	public static enum InAnimationType {
		leftIn, rightIn, topIn, bottomIn, fadeIn, none;
		/**
		 * Compares against animationTypeNames by index. "fadeIn" has no entry there, so it and any
		 * unknown string fall through to fadeIn; a null type throws NullPointerException.
		 */
		public static InAnimationType fromType(String type) {
			if (type.equals(animationTypeNames[0])) {
				return leftIn;
			}
			if (type.equals(animationTypeNames[1])) {
				return rightIn;
			}
			if (type.equals(animationTypeNames[2])) {
				return topIn;
			}
			if (type.equals(animationTypeNames[3])) {
				return bottomIn;
			}
			if (type.equals(animationTypeNames[4])) {
				return none;
			}
			return fadeIn;
		}
	}
	public static final String[] animationTypeNames = {"leftIn", "rightIn", "topIn", "bottomIn", "none"};

	public int width, height;
	public long sceneId;
	public InAnimationType inAnimation;
	private long startTime;
	public SceneLayout layout;
	private float offsetX;
    private float offsetY;
	private volatile boolean cancelled = false;
	public HashMap<Long, SceneElement> elements = new HashMap<Long, SceneElement>();

	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public float getOffsetX() {
		// Returns the absolute value, so after setOffsetX(-12.5f) this yields 12.5f; the sign is
		// kept only in the field.
		return offsetX < 0 ? 0 - offsetX : offsetX;
	}
	public void setOffsetX(float offset) {
		this.offsetX = offset;
	}
    public float getOffsetY() {
        return offsetY < 0 ? 0 - offsetY : offsetY;
    }
    public void setOffsetY(float offset) {
        this.offsetY = offset;
    }
}
