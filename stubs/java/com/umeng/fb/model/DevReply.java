// Stand-in for the umeng feedback SDK (not served): a message from the developer.
package com.umeng.fb.model;

public class DevReply extends Reply {
    public DevReply(String content) {
        super(content);
    }
}
