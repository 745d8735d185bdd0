/*
 * Callback contract for the three outcomes of a payment attempt.
 */
package cn.bridaren.shuidi.pay;

public interface PayResultListener {

    void onPaySuccess();

    void onPayCancel();

    void onPayError();
}
