// Stand-in for the umeng feedback SDK (not served): a conversation held in memory. sync() marks
// the user's pending replies as sent and reports them; no developer ever replies here.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> list);

        void onSendUserReply(List<Reply> list);
    }

    private final List<Reply> replyList = new ArrayList<Reply>();
    private final List<Reply> pending = new ArrayList<Reply>();

    public void addUserReply(String content) {
        Reply r = new Reply(content);
        replyList.add(r);
        pending.add(r);
    }

    public List<Reply> getReplyList() {
        return replyList;
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>(pending);
        pending.clear();
        if (listener != null) {
            listener.onSendUserReply(sent);
            listener.onReceiveDevReply(new ArrayList<DevReply>());
        }
    }
}
