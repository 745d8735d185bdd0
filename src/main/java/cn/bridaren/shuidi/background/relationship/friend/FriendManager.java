/*
 * Declares the friend-management API: access to the friend list, invitations by family member id
 * with permission values and a message, or by phone numbers, deletion of a friend, and lookup of
 * another user's name and family roles. Results come back through the nested listeners with a
 * success flag and error text.
 */
package cn.bridaren.shuidi.background.relationship.friend;

import java.util.ArrayList;

public interface FriendManager {
    public interface DeleteFriendListener {
        void onDeleteFriendFinished(boolean succ, String errorTips);
    }

    /**
     * Filled from a user-info response. The boolean flags stay false unless a matching family
     * member type appears.
     */
    public static class UserInfo {
        public long id;
        public String name;
        public boolean hasFatherInFamily;
        public boolean hasMotherInFamily;
        public boolean hasChild;
    }

    public interface QueryUserInfoListener {
        void onQueryUserInfoFinished(boolean succ, String errorTips, UserInfo info);
    }

    FriendList friendList();

    public interface SendInviteListener {
        void onInviteFinished(boolean succ, String errorTips);
    }

    void inviteFriend(long familyMemberID, int permGiven, int permWanted,
                      String msg, final SendInviteListener l);

    void inviteFriends(ArrayList<String> phones, final SendInviteListener l);

    void deleteFriend(final long friendId, final DeleteFriendListener listener);

    void queryUserInfo(final long userId, final String phoneNumber, QueryUserInfoListener listener);
}
