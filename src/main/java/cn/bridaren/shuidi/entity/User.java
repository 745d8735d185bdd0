/*
 * Bundles an account's info, its own family, a list of MBo, the followed families and a count of
 * unresponded invites, and only stores them. getAllFamily merges the own family and the followed
 * families into one fresh list.
 */
package cn.bridaren.shuidi.entity;

import java.util.ArrayList;
import java.util.List;

public final class User extends Entity {

    private UserInfoBo user_info;
    private FamilyInfoBo family_info;
    private List<MBo> attention_childs;
    private int unresponded_invites;
    private List<FamilyInfoBo> follow_familys;

    public FamilyInfoBo getFamily_info() {
        return family_info;
    }

    public void setFamily_info(FamilyInfoBo family_info) {
        this.family_info = family_info;
    }

    public List<MBo> getAttention_childs() {
        return attention_childs;
    }

    public void setAttention_childs(List<MBo> attention_childs) {
        this.attention_childs = attention_childs;
    }

    public List<FamilyInfoBo> getFollow_familys() {
        return follow_familys;
    }

    public void setFollow_familys(List<FamilyInfoBo> follow_familys) {
        this.follow_familys = follow_familys;
    }


    public int getUnresponded_invites() {
        return unresponded_invites;
    }

    public void setUnresponded_invites(int unresponded_invites) {
        this.unresponded_invites = unresponded_invites;
    }

    public UserInfoBo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfoBo user_info) {
        this.user_info = user_info;
    }

    /**
     * Reads only the argument, not this instance. family_info goes at index 0 and the followed
     * families follow in their order, so one own family plus two followed gives three entries. A
     * null family_info is added as a null element, while a null follow_familys makes addAll throw
     * NullPointerException.
     */
    public List<FamilyInfoBo> getAllFamily(User user) {
        List<FamilyInfoBo> allFamilys = new ArrayList<>();
        allFamilys.add(user.getFamily_info());
        allFamilys.addAll(user.getFollow_familys());
        return allFamilys;
    }
}
