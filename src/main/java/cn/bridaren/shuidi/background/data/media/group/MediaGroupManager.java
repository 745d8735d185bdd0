/*
 * Lists every media group, or fetches the groups that belong to one child.
 */
package cn.bridaren.shuidi.background.data.media.group;

import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.List;

public interface MediaGroupManager {
    List<MediaGroup> allGroups();
    MediaGroupsForChild getChildMediaGroups(ChildInfo ci);
}
