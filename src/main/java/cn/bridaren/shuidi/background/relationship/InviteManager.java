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

    public void setOnGotInviteListener(OnGotInviteListener l);
    public void queryInvite(QueryInviteListener l);

    public boolean hasInvite();
    /**
     * Returns null when no invite is pending; each call removes the returned invite from the
     * pending list.
     */
    public InviteInfo popInvite();
    public void respondInvite(InviteInfo invite, boolean accept);

    public void requestInviteMsg(boolean inviteMember, boolean inviteFriend, String phone, RequestInviteMsgListener listener);
}
