/*
 * Fans payment outcomes out to registered listeners. A lazily created singleton keeps the list,
 * addListener ignores duplicates, and each add* method calls the matching callback on every
 * listener.
 */
package cn.bridaren.shuidi.pay;

import java.util.ArrayList;
import java.util.List;

/**
 * 把支付结果转给登记的 PayResultListener
 */
public class PayListenerUtils {

    private static PayListenerUtils instance;

    /**
     * Holds each listener at most once, in registration order.
     */
    private final List<PayResultListener> listeners = new ArrayList<>();

    public static synchronized PayListenerUtils getInstance() {
        if (instance == null) {
            instance = new PayListenerUtils();
        }
        return instance;
    }

    public void addListener(PayResultListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PayResultListener listener) {
        listeners.remove(listener);
    }

    public void addSuccess() {
        // Iterates over a copy so a listener can remove itself or others inside its callback
        // without a ConcurrentModificationException.
        for (PayResultListener l : new ArrayList<>(listeners)) {
            l.onPaySuccess();
        }
    }

    public void addCancel() {
        for (PayResultListener l : new ArrayList<>(listeners)) {
            l.onPayCancel();
        }
    }

    public void addError() {
        for (PayResultListener l : new ArrayList<>(listeners)) {
            l.onPayError();
        }
    }
}
