/*
 * Turns a sticker news-feed event into a sticker object. For a child in the user's own list it
 * reuses the locally stored sticker with the event's server id, or builds an already-uploaded one
 * from the event's time, family, child and title. For any other child it builds a friend's
 * sticker. Comments and likes are parsed only after the sticker is set.
 */
package cn.bridaren.shuidi.background.data.news;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.ISticker;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerOfFriend;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerOfMine;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSticker extends Event {

	private ISticker iSticker;
	EventSticker(ServerEvent sEvent) {
		super(sEvent);
		JSONObject jd = sEvent.getContentData();
		String title = jd.optString("title");
		JSONObject json = new JSONObject();
		try {
			json.put("create_time", sEvent.getEventTime());
			json.put("family_id", sEvent.getFamilyId());
			json.put("child_id", sEvent.getChildId());
			json.put("title", title);
			json.put("upload_status", StickerOfMine.UploadStatus.kYes.toInt());
		} catch (JSONException e) {
		}
		if (inMyChildList()) {
			iSticker = ShuiDi.controller().getMyStickerManager()
					.localStickerByServerId(sEvent.getEventSrcId());
			// When no stored sticker matches, the new one gets a local id of -1.
			if (iSticker == null)
				iSticker = new StickerOfMine(-1, srcId(), json);

		} else {
			iSticker = new StickerOfFriend(srcId(), sEvent.getEventTime(), sEvent.getFamilyId(), sEvent.getChildId(), title);
		}
		parseCommentsAndLikes();
	}
	
	public ISticker getSticker(){return iSticker;}

}
