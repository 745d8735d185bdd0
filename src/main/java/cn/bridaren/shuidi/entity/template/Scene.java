/*
 * Describes one scene of a template: its id, duration, entry animation with offsets, image count
 * and top-level elements. getFiles gathers every non-zero resource id from the element tree into a
 * list owned by the scene. setFiles appends the same ids to a list supplied by the caller.
 */
package cn.bridaren.shuidi.entity.template;

import cn.bridaren.shuidi.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public class Scene extends Entity {
    private int id;
    private long inAniDuration;
    private String inAni;

    private long duration;
    private int imageCount;//表明这个场景有几个图
    private List<Element> items;
    private List<Long> keys = new ArrayList<>();


    /**
     * Appends ids to the given list without clearing it, so calling it for several scenes
     * accumulates all their ids in one list.
     */
    public void setFiles(List<Long> files) {
        for (Element e : getItems()) {
            if (e != null) {
                e.setFiles(files);
            }
        }
    }

    /**
     * Clears and refills the same keys list on each call, so a list returned earlier changes on
     * the next call. items must be non-null.
     */
    public List<Long> getFiles() {
        keys.clear();
        for (Element e : getItems()) {
            if (e != null) {
                e.getFiles(keys);
            }
        }
        return keys;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getInAniDuration() {
        return inAniDuration;
    }

    public void setInAniDuration(long inAniDuration) {
        this.inAniDuration = inAniDuration;
    }

    public TemplateEnum.InAnimationType getInAni() {
        // The stored string is converted with InAnimationType.fromType on every call.
        return TemplateEnum.InAnimationType.fromType(inAni);
    }

    public void setInAni(String inAni) {
        this.inAni = inAni;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public List<Element> getItems() {
        return items;
    }

    public void setItems(List<Element> items) {
        this.items = items;
    }

    private float inAniOffsetX;
    private float inAniOffsetY;

    /**
     * Returns the magnitude only: -30 and 30 both yield 30. The sign of the stored offset is not
     * visible through this getter.
     */
    public float getInAniOffsetX() {
        return inAniOffsetX < 0 ? 0 - inAniOffsetX : inAniOffsetX;
    }

    public void setInAniOffsetX(float inAniOffsetX) {
        this.inAniOffsetX = inAniOffsetX;
    }

    public float getInAniOffsetY() {
        // Same absolute-value rule as the X offset.
        return inAniOffsetY < 0 ? 0 - inAniOffsetY : inAniOffsetY;
    }

    public void setInAniOffsetY(float inAniOffsetY) {
        this.inAniOffsetY = inAniOffsetY;
    }
}
