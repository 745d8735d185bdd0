/*
 * A friend collection on BaseList that adds lookup by friend id and an update() entry point.
 */
package cn.bridaren.shuidi.background.relationship.friend;

import cn.bridaren.shuidi.background.base.BaseList;

public abstract class FriendList extends BaseList<FriendInfo> {

    public abstract boolean hasFriendWithID(long id);

    public abstract FriendInfo getFriendWithID(long id);

    public abstract void update();

}
