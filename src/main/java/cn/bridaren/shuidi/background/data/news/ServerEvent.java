/*
 * Holds one news-feed event as parsed from the server's JSON: ids, type, poster, child, time, the
 * detail object, and comment and like data. The event subclasses read their own fields through
 * getContentData.
 */
package cn.bridaren.shuidi.background.data.news;

import org.json.JSONArray;
import org.json.JSONObject;

class ServerEvent {

	private long srcDataId;// event id
	private Event.Type type;
	private long memberId;
	private String memberName;
	private long eventTime;
	private long familyId;
	private long childId;
	private String childName;
	private JSONObject jsonContent;
	private JSONArray jsonComments;
	private int commentCount;
	private int likeCount;
	private JSONArray jsonLikeMembers;

	private String groupUploadNo;

	ServerEvent(JSONObject json) {
		srcDataId = json.optLong("eid");
		type = Event.Type.valueOf(json.optInt("type"));
		memberId = json.optLong("u");
		// The null fallback makes a missing nickname null rather than an empty string.
		memberName = json.optString("u_nick", null);
		// Scaled by 1000 to match the millisecond gaps used elsewhere, such as the ten-minute
		// window of 600 * 1000 in NewsFeed.
		eventTime = json.optLong("t") * 1000;
		familyId = json.optLong("fid");
		childId = json.optLong("cid");
		childName = json.optString("cn", null);
		jsonContent = json.optJSONObject("detail");
		jsonComments = json.optJSONArray("comments");
		commentCount = json.optInt("comment_num");
		likeCount = json.optInt("favor_num");
		jsonLikeMembers = json.optJSONArray("favors");
		// Only photos and videos read group_no, so getUploadGroupNo returns null for every other
		// type.
		if (type == Event.Type.kPhoto || type == Event.Type.kVideo) {
			groupUploadNo = jsonContent.optString("group_no", null);
		}
	}

	JSONArray getJsonLikeMembers() {
		return jsonLikeMembers;
	}
	
	long getFamilyId(){return familyId;}

	long getEventSrcId() {
		return srcDataId;
	}

	Event.Type getType() {
		return type;
	}

	long getMemberId() {
		return memberId;
	}

	String getMemberName() {
		return memberName;
	}

	long getChildId() {
		return childId;
	}

	String getChildName() {
		return childName;
	}

	int getCommentCount() {
		return commentCount;
	}

	int getLikeCount() {
		return likeCount;
	}

	long getEventTime() {
		return eventTime;
	}

	String getUploadGroupNo() {
		return groupUploadNo;
	}

	JSONObject getContentData() {
		return jsonContent;
	}

	JSONArray getCommentsData() {
		return jsonComments;
	}

}
