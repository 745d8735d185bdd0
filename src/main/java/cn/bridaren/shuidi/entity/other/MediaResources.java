/*
 * Wraps a list of MediaResource. isPartSelected returns true only when every item is selected,
 * which includes an empty list.
 */
package cn.bridaren.shuidi.entity.other;

import java.util.List;

public class MediaResources {
    List<MediaResource> mediaResources;
    private boolean partSelected;

    public List<MediaResource> getMediaResources() {
        return mediaResources;
    }

    public void setMediaResources(List<MediaResource> mediaResources) {
        this.mediaResources = mediaResources;
    }

    public boolean isPartSelected() {
        // Returns false at the first unselected item and leaves partSelected as it was. A null
        // list throws NullPointerException here.
        for (MediaResource m : mediaResources) {
            if (!m.isSelected()) {
                return false;
            }
        }
        partSelected = true;
        return partSelected;
    }

    public void setPartSelected(boolean partSelected) {
        this.partSelected = partSelected;
    }
}
