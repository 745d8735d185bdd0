/*
 * Holds one entry of a family's visitor list, read once from a JSON object: who visited, how
 * often, when they last came, their avatar and a type code. Missing numeric fields read as 0 and a
 * missing name reads as an empty string.
 */
package cn.bridaren.shuidi.background.relationship.family;

import org.json.JSONObject;

public class FamilyVisitor {

    private int uid;
    private String name;
    private int times;
    private long lastTime;
    private long avatarId;


    private int type;

    public FamilyVisitor(JSONObject object) {
        uid = object.optInt("uid");
        name = object.optString("name");
        times = object.optInt("num");
        lastTime = object.optInt("latest");
        avatarId = object.optInt("avatar");
        type = object.optInt("mt");
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getTimes() {
        return times;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getAvatarId() {
        return avatarId;
    }

    public int getType() {
        return type;
    }
}
