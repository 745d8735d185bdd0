/*
 * Contract for a message list: a new-message count with listeners told when it changes, indexed
 * access to the items, and a single listener for list updates.
 */
package cn.bridaren.shuidi.background.messageCenter;

public interface IMessageCenter {

    int messageNewCount();
    void resetMessageNewCount();

    void registerNewMsgUpdateListener(NewCountUpdateListener l);
    void unregisterNewMsgUpdateListener(NewCountUpdateListener l);

    void setUpdateListener(UpdateListener listener);
    int itemCount();
    IMessageItem itemAtIndex(int pos);
    interface UpdateListener {
        void onMessageListUpdate();
    }
    interface NewCountUpdateListener {
        void onMessageNewCountUpdate();
    }
}
