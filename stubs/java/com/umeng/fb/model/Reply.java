// Stand-in for the umeng feedback SDK (not served): one message of a conversation.
package com.umeng.fb.model;

public class Reply {
    private final String content;

    public Reply(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
