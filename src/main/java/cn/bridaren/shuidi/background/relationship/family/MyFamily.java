/*
 * Operations on the current user's own family: checks on whether a family and children exist,
 * invitations by user ID or phone, removal of members, friends and children, adding children,
 * changing a friend's edit permission or a member's type, and promoting an existing friend. Each
 * change reports through its own listener with a success flag and an error message.
 */
package cn.bridaren.shuidi.background.relationship.family;

import java.util.Calendar;

public interface MyFamily extends Family {
    boolean hasChild();

    boolean familyCreated();

    boolean hasMemberOrFriendWithID(long uniqueID);

    interface SendFamilyInviteListener {
        void onSendFamilyInviteListener(boolean succ, String errMsg);
    }

    // send invite
    void sendFamilyMemberInvite(long uidOrSize, FamilyMemberType memberType, String inviteMsg, SendFamilyInviteListener listener);

    /**
     * In MyFamilyImp, uidOrSize is sent as the request's "id". A friend invite also grants
     * permission by sending "perm_given" 1.
     */
    void sendFamilyFriendInvite(long uidOrSize, FamilyFriendType friendType, String inviteMsg, SendFamilyInviteListener listener);

    /**
     * The "want to be" variants ask to join another family; a friend request sends "perm_wanted"
     * 1, and success increments the account's unresponded-invite count.
     */
    void sendInviteWantToBeFamilyMember(long uidOrSize, FamilyMemberType memberType, String inviteMsg, SendFamilyInviteListener listener);

    void sendInviteWantToBeFamilyFriend(long uidOrSize, FamilyFriendType friendType, String inviteMsg, SendFamilyInviteListener listener);

    /**
     * Sends the phone instead of an ID and carries no invite message.
     */
    void sendFamilyMemberInvite(String phone, FamilyMemberType memberType, SendFamilyInviteListener listener);

    void sendFamilyFriendInvite(String phone, FamilyFriendType friendType, SendFamilyInviteListener listener);

    interface DeleteFamilyMemberListener {
        void onDeleteFamilyMemberFinished(boolean succ, String errMsg);
    }

    interface DeleteFamilyFriendListener {
        void onDeleteFamilyFriendFinished(boolean succ, String errMsg);
    }


    /**
     * On success the implementation refreshes family info before calling the listener.
     */
    void deleteFamilyMember(FamilyMember familyMember, DeleteFamilyMemberListener deleteFamilyMemberListener);

    void deleteFamilyFriend(FamilyFriend familyFriend, DeleteFamilyFriendListener deleteFamilyFriendListener);

    interface AddChildListener {
        void onAddChildFinish(boolean succ, String errMsg, long cid);
    }

    /**
     * isFather records the adder as father or mother in the request; the overload without it sends
     * no adder type. The implementation calls the listener without a null check, so it must be
     * non-null.
     */
    void addChild(String name, boolean isGirl, Calendar birthday, boolean isFather, AddChildListener listener);
    // add child

    void addChild(String name, boolean isGirl, Calendar birthday, AddChildListener listener);
    // add child


    interface DeleteChildListener {
        void onDeleteChildFinish(boolean succ, String errMsg);
    }

    void deleteChild(long cid, DeleteChildListener listener);
    // delete child

    interface ModifyFamilyFriendInfoListener {
        void onModifyFamilyFriendInfoFinish(boolean succ, String errMsg);
    }

    /**
     * The new permission is derived from the friend's current perm and stored in friend.perm only
     * after the server reports success.
     */
    void modifyFamilyFriendEditPerm(FamilyFriend friend, boolean hasPerm, ModifyFamilyFriendInfoListener listener); // set edit perm for friend

    interface ModifyFamilyMemberTypeListener {
        void onModifyFamilyMemberTypeFinish(boolean succ, String errMsg);
    }

    void modifyFamilyMemberType(FamilyMember member, FamilyMemberType type, ModifyFamilyMemberTypeListener listener);

    interface AddFamilyFromFriendListener {
        void onAddFamilyFromFriendFinish(boolean succ, String errMsg);
    }

    void addFamilyMemberFromFriend(long friendUID, FamilyMemberType memberType, AddFamilyFromFriendListener listener);

    void addFamilyFriendFromFriend(long friendUID, FamilyFriendType friendType, AddFamilyFromFriendListener listener);

    /**
     * In MyFamilyImp, 1 returns the father and any other value the mother.
     */
    FamilyMember getMember(int i);

    /**
     * In MyFamilyImp, 3, 4 and 5 map to grandPa, grandMa and maternalGrandPa; any other value
     * returns maternalGrandMa.
     */
    FamilyFriend getFriend(int i);
}
