/*
 * Base for one child's set of media groups. It holds the child and a single optional update
 * listener, which subclasses fire through notifyUpdate after changing their groups.
 */
package cn.bridaren.shuidi.background.data.media.group;

import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.List;

public abstract class MediaGroupsForChild {
    public interface OnMediaGroupUpdateListener{
        void onMediaGroupUpdate();
    }
    ChildInfo childInfo;
    public ChildInfo child() {
        return childInfo;
    }
    protected MediaGroupsForChild(ChildInfo child) {
        childInfo = child;
    }

    public abstract int itemCount();
    public abstract MediaGroup itemAt(int index);
    public abstract  List<MediaGroup> mediaGroups();

    /**
     * Only one listener is kept: setting another replaces it, and setting null stops
     * notifications.
     */
    private OnMediaGroupUpdateListener l;
    protected void notifyUpdate() {
        if (l != null) {
            l.onMediaGroupUpdate();
        }
    }
    public void setOnMediaGroupUpdateListener(OnMediaGroupUpdateListener l) {
        this.l = l;
    }
}
