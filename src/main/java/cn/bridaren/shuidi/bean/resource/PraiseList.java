/*
 * Holds the server-reported like total beside the members loaded so far; total and members.size()
 * are set separately and may differ.
 */
package cn.bridaren.shuidi.bean.resource;

import java.util.ArrayList;

/**
 * 点赞列表：服务器报告的总数和点赞的成员
 */
public class PraiseList {
    private int total;
    /**
     * Starts empty, so getMembers returns a list rather than null unless setMembers is given null.
     */
    private ArrayList<FavorMember> members = new ArrayList<>();

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<FavorMember> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<FavorMember> members) {
        this.members = members;
    }

    public static class FavorMember {
        private long id;
        private String name;

        /**
         * id and name are fixed here, since the class has no setters.
         */
        public FavorMember(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getId() {
            return id;
        }
    }
}
