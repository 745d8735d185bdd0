/*
 * Holds an account record: a token, mid, name, phone, avatar and three int status values, plus two
 * int constants, 0 and 1. Everything is set and read through plain accessors with no checks.
 */
package cn.bridaren.shuidi.entity;

public class UserInfoBo extends Entity {
    /**
     * Held as a plain String and returned unchanged by getToken.
     */
    private String token;
    private long mid;
    private String name;
    private String phone;
    private String avatar;
    private int bind_status;
    private int wbd;
    /**
     * The class does not limit this to UNVERIFY or VERIFY; any int can be stored.
     */
    private int phone_verify;

    /**
     * 验证
     */
    public static final int UNVERIFY = 0;
    /**
     * Pairs with UNVERIFY above as the 1 of a 0/1 value. Both are compile-time constants inlined
     * into callers, so changing one means recompiling its callers.
     */
    public static final int VERIFY = 1;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPhone_verify() {
        return phone_verify;
    }

    public void setPhone_verify(int phone_verify) {
        this.phone_verify = phone_verify;
    }

    public int getBind_status() {
        return bind_status;
    }

    public void setBind_status(int bind_status) {
        this.bind_status = bind_status;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getWbd() {
        return wbd;
    }

    public void setWbd(int wbd) {
        this.wbd = wbd;
    }
}
