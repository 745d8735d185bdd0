/*
 * Lookup contract over all medias: find a media by local or server ID, find its group overall or
 * for one child, find a group by server ID, and count a child's medias or list its favorites from
 * a ChildInfo.
 */
package cn.bridaren.shuidi.background.data.media.manager;

import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;

public interface MediaAll {
    IMedia mediaWithID(int mediaID);

    IMedia mediaWithServerID(long serverID);

    MediaGroup groupForMedia(IMedia media);

    MediaGroup groupForChildMedia(long childId, IMedia media);

    MediaGroup groupWithServerId(long serverId);

    int mediaCountWithChild(ChildInfo childInfo);

    ArrayList<IMedia> favorMediasWithChild(ChildInfo childInfo);
}
