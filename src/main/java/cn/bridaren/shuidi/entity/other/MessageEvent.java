/*
 * Immutable in practice, since messageId and object are set only by a constructor and have no
 * setters. The one-argument form leaves object null, so receivers must check it before casting.
 */
package cn.bridaren.shuidi.entity.other;

/**
 * EventBus 消息，messageId 取 CommonConstants.REQUEST_* 的值
 */
public class MessageEvent {

    private int messageId;
    private Object object;

    public MessageEvent(int messageId) {
        this.messageId = messageId;
    }

    public MessageEvent(int messageId, Object object) {
        this.messageId = messageId;
        this.object = object;
    }

    public int getMessageId() {
        return messageId;
    }

    public Object getObject() {
        return object;
    }
}
