/*
 * Mutable holder for one received invite with four settable fields, Serializable through Entity;
 * type and perm_wanted are raw ints whose meaning is not set here.
 */
package cn.bridaren.shuidi.entity.other;

import cn.bridaren.shuidi.entity.Entity;

/**
 * 收到的邀请 (query_invites.php 的 invites)
 */
public class InviteBo extends Entity {

    private long id;
    private int type;
    private String msg;
    private int perm_wanted;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public int getPerm_wanted() { return perm_wanted; }
    public void setPerm_wanted(int perm_wanted) { this.perm_wanted = perm_wanted; }
}
