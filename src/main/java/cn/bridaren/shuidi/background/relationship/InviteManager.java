package cn.bridaren.shuidi.background.relationship;

/**
 * Contract for fetching pending invites from the server, handing them out one at a time and
 * sending the user's answer back.
 */
public interface InviteManager {
    class InviteInfo {
        public long inviteID;
        public String msg;
        public int perm;
        public boolean needSetPerm;
    }

    public interface QueryInviteListener {
        public void onQueryInviteFinish(boolean succ, String tips);
    }

    public interface OnGotInviteListener {
        public void onGotInvite();
    }

    public interface RequestInviteMsgListener {
        public void onRequestInviteMsgFinish(boolean succ, String tips, String inviteMsg);
    }

    public interface RespondInviteListener {
        public void onRespondInviteFinish(long inviteID, boolean succ, String tips);
    }

    public void setOnGotInviteListener(OnGotInviteListener l);
    public void queryInvite(QueryInviteListener l);

    public boolean hasInvite();
    /**
     * Returns null when no invite is pending; each call removes the returned invite from the
     * pending list.
     */
    public InviteInfo popInvite();
    public void respondInvite(InviteInfo invite, boolean accept);
    /**
     * Answers the invite with this id, taking the role (a family member or family friend type's
     * value; 0 keeps the one the inviter chose) or the identity the inviter will know the user by
     * (null for none).
     */
    public void respondInvite(long inviteID, boolean accept, String identity, int role, RespondInviteListener listener);

    public void requestInviteMsg(boolean inviteMember, boolean inviteFriend, String phone, RequestInviteMsgListener listener);
}
