/*
 * Pairs a list of media resources with one flag for the whole group; resources stays null until
 * setResources is called, and selected starts false.
 */
package cn.bridaren.shuidi.bean.resource;

import cn.bridaren.shuidi.entity.other.MediaResource;

import java.util.List;

/**
 * 本机的一组媒体（同一天）及其整组选中状态
 */
public class MediaGroup {
    private List<MediaResource> resources;
    private boolean selected;

    public List<MediaResource> getResources() {
        return resources;
    }

    public void setResources(List<MediaResource> resources) {
        this.resources = resources;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
