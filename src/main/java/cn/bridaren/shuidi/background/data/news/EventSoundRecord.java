/*
 * Sound record event. It reads the text, cover ID, audio ID and audio duration from the content
 * JSON. It builds a SoundRecordOfMine for the user's own families, or a SoundRecordOfFriend, which
 * also carries the member ID and name.
 */
package cn.bridaren.shuidi.background.data.news;

import cn.bridaren.shuidi.background.data.sound_record.ISoundRecord;
import cn.bridaren.shuidi.background.data.sound_record.SoundRecordOfFriend;
import cn.bridaren.shuidi.background.data.sound_record.SoundRecordOfMine;

import org.json.JSONObject;

public class EventSoundRecord extends Event {
    private ISoundRecord soundRecord;
    EventSoundRecord(ServerEvent event) {
        super(event);
        JSONObject jsonObject = event.getContentData();
        String describe = jsonObject.optString("text");
        // Missing keys give 0 for the IDs and the duration and an empty string for the text.
        int picId = jsonObject.optInt("cover_id");
        int soundId = jsonObject.optInt("audio_id");
        int voiceTime = jsonObject.optInt("audio_du");
        if(inMyChildList()){
            soundRecord = new SoundRecordOfMine(
                    srcId(), getChildId(), getEventTime()
                    , describe, picId, soundId, voiceTime);
        }else {
            soundRecord = new SoundRecordOfFriend(srcId(), getChildId(), getEventTime(), getMemberId(), getMemberName()
                    , describe, picId, soundId, voiceTime);
        }
        // Runs after the record is built, because the base constructor does not fill comments or
        // likes.
        parseCommentsAndLikes();
    }

    public ISoundRecord getSoundRecord() {
        return soundRecord;
    }
}
