/*
 * Record event. The event's source ID, member name, member ID and child ID are written into the
 * content JSON under short keys, and the record is then parsed from that content.
 */
package cn.bridaren.shuidi.background.data.news;

import cn.bridaren.shuidi.background.data.record.IRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord extends Event {
    IRecord record;

    EventRecord(ServerEvent event) {
        super(event);
        JSONObject jsonInfo = event.getContentData();
        // A JSONException is only printed, and parsing still goes ahead with whatever was written.
        try {
            jsonInfo.put("id",event.getEventSrcId());
            jsonInfo.put("cn",event.getMemberName());
            jsonInfo.put("mid",event.getMemberId());
            jsonInfo.put("cid",event.getChildId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        record = IRecord.parseRecordFromServerInfo(event.getContentData());
        parseCommentsAndLikes();
    }

    public IRecord getRecord() {
        return record;
    }
}
