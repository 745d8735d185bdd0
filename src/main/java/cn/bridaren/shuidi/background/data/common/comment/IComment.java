/*
 * A read-only view of a comment's ids, author, reply target, time and text, plus a JSON form of
 * the comment.
 */
package cn.bridaren.shuidi.background.data.common.comment;

import org.json.JSONObject;

public interface IComment {

    public long id();

    public long commentatorId();

    public long commentToMemberIdId();

    public long commentTimeMillis();

    public String commentator();

    public String commentTo();

    public String text();

    public JSONObject toJson();
}
