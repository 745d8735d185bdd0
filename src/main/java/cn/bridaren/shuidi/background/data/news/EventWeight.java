/*
 * Builds a weight record from a weight event, then parses comments and likes. The record is the
 * user's own, marked as uploaded, when the child is in the user's list, and a friend's otherwise.
 */
package cn.bridaren.shuidi.background.data.news;

import cn.bridaren.shuidi.background.data.weight.IWeight;
import cn.bridaren.shuidi.background.data.weight.WeightOfFriend;
import cn.bridaren.shuidi.background.data.weight.WeightOfMine;

import org.json.JSONObject;

public class EventWeight extends Event {
	private IWeight iweight;

	EventWeight(ServerEvent sEvent) {
		super(sEvent);
		JSONObject jd = sEvent.getContentData();
		float w = (float) jd.optDouble("weight");
		// The server age is scaled by 1000, as ServerEvent does with its time, so 86400 becomes
		// 86400000.
		long t = jd.optLong("age") * 1000;
		if (inMyChildList()) {
			iweight = new WeightOfMine(-1, srcId(), getChildId(),
					getEventTime(), w, t,
					WeightOfMine.UploadStatus.kYes.toInt(),
					getMemberName(), getMemberId());
		} else {
			iweight = new WeightOfFriend(srcId(), getChildId(),
					getEventTime(), getMemberId(),
					getMemberName(), w, t);
		}
		parseCommentsAndLikes();
	}

	public IWeight getWeight() {
		return iweight;
	}

}
