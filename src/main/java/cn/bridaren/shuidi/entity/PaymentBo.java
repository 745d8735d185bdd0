/*
 * Mutable holder for one payment option as an int id and a code string, Serializable through
 * Entity.
 */
package cn.bridaren.shuidi.entity;

/**
 * 可用的支付方式 (pay_code 为 alipay 或 wxpay)
 */
public class PaymentBo extends Entity {

    private int pay_id;
    private String pay_code;

    public int getPay_id() { return pay_id; }
    public void setPay_id(int pay_id) { this.pay_id = pay_id; }
    public String getPay_code() { return pay_code; }
    public void setPay_code(String pay_code) { this.pay_code = pay_code; }
}
