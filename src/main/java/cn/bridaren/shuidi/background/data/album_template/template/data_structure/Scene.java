/*
 * Describes one timed scene: duration, image count, root element, the rc images its elements use
 * keyed by resource id, and its entrance. The entrance type comes from the inAni string via
 * fromType, and its duration and offsets are set only for types other than fadeIn. A volatile flag
 * lets one thread mark the entrance finished and another see it.
 */
package cn.bridaren.shuidi.background.data.album_template.template.data_structure;

import java.util.HashMap;

public class Scene {
    public static final String[] inAnis = {"leftIn", "rightIn", "topIn", "bottomIn", "none"};
    public int id;
    public long duration;
    public int imageCount;
    public InAnimationType inAnim;

    public HashMap<Long, FileTemplate> rcList = new HashMap<Long, FileTemplate>();
    public Element element;

    private long inAnimationDuration;
    private float inAnimationOffsetX;
    private float inAnimationOffsetY;

    public void setInAnimationDuration(long theDuration) {
        inAnimationDuration = theDuration;
    }

    public long getInAnimationDuration() {
        return inAnimationDuration;
    }

    public void setInAnimationOffsetX(float offsetX) {
        inAnimationOffsetX = offsetX;
    }

    /**
     * Returns the magnitude only, so a stored -120 reads as 120.
     */
    public float getInAnimationOffsetX() {
        float offsetX = inAnimationOffsetX;
        if (offsetX < 0)
            offsetX = 0 - offsetX;
        return offsetX;
    }

    public void setInAnimationOffsetY(float offsetY) {
        inAnimationOffsetY = offsetY;
    }

    public float getInAnimationOffsetY() {
        float offsetY = inAnimationOffsetY;
        if (offsetY < 0)
            offsetY = 0 - offsetY;
        return offsetY;
    }

    private volatile boolean isInAniOver = false;

    public void setInAnimationOver(boolean isOver) {
        isInAniOver = isOver;
    }

    public boolean isInAnimationOver() {
        return isInAniOver;
    }

    public enum InAnimationType {
        leftIn, rightIn, topIn, bottomIn, fadeIn, none;

        /**
         * Maps each inAnis string to its constant; any other string, empty included, gives fadeIn,
         * and a null type throws.
         */
        public static InAnimationType fromType(String type) {
            return type.equals(inAnis[0]) ? leftIn : type.equals(inAnis[1]) ? rightIn
                    : type.equals(inAnis[2]) ? topIn
                    : type.equals(inAnis[3]) ? bottomIn
                    : type.equals(inAnis[4]) ? none
                    : fadeIn;
        }
    }
}
