/*
 * Read-only view of one friend plus asynchronous operations on it: fetching the friend's latest
 * media thumbnails, and changing the remark name or the edit permission. Each operation reports
 * completion through its own listener with a success flag.
 */
package cn.bridaren.shuidi.background.relationship.friend;

import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.base.file.IThumbnail;

import java.util.List;

public interface FriendInfo {
    public interface QueryLastMediaListener {
        void onQueryLastMediaFinish(boolean succ);
    }

    public interface ModifyFriendInfoListener {
        void onModifyFriendInfoFinish(boolean succ, String errorTips);
    }

    long id();
    String remarkName();
    String nickName();
    boolean hasEditPerm();

    Avatar avatar();
    List<IThumbnail> lastMediaThumbnails();

    void queryLastMedias(QueryLastMediaListener l);
    void cancelQuery();

    void modifyRemarkName(String remarkName, final ModifyFriendInfoListener l);
    void modifyFriendEditPerm(boolean newPerm, final ModifyFriendInfoListener l);
}
