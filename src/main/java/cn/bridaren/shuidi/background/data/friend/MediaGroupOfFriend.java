/*
 * Builds one media group of a friend's child from server JSON. Group info comes from the JSON and
 * the child, like and comment counts from "favor" and "comment", and each entry of "medias"
 * becomes a FriendMedia. Comments for these groups are not cached.
 */
package cn.bridaren.shuidi.background.data.friend;

import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupInfo;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaGroupOfFriend extends MediaGroup {
    MediaGroupOfFriend(MediaGroupInfo info) {
        super(info);
    }

    public static MediaGroupOfFriend buildGroup(JSONObject jsonGroup, ChildInfo child) {
        MediaGroupInfo info = new MediaGroupInfo(jsonGroup, child);
        JSONArray jsonMedias = jsonGroup.optJSONArray("medias");
        MediaGroupOfFriend group = new MediaGroupOfFriend(info);
        // A group with server id 0 also gets time 0.
        if (info.serverId == 0) {
            info.time = 0;
        }

        group.likeCount = jsonGroup.optInt("favor");
        group.commentCount = jsonGroup.optInt("comment");
        // A missing or empty "medias" array leaves the group with no medias;
        // MediaGroupsForFriendChild then drops such groups.
        if (jsonMedias != null && jsonMedias.length() != 0) {
            group.initMedias(jsonMedias);
        }

        return group;
    }

    private void initMedias(JSONArray jsonMedias) {
        int size = jsonMedias.length();

        for (int i = 0; i != size; ++i) {
            JSONObject jsonMedia = jsonMedias.optJSONObject(i);
            _medias.add(FriendMedia.buildFromServerInfo(jsonMedia));
        }
    }

    @Override
    protected boolean needCacheComment() {
        return false;
    }
}
