/*
 * Friend sound record built from parsed server fields. Its cover and audio files sit in the friend
 * sound record directory and are named by their ids.
 */
package cn.bridaren.shuidi.background.data.sound_record;

import cn.bridaren.shuidi.background.PathManager;

public class SoundRecordOfFriend extends ISoundRecord {
    public SoundRecordOfFriend(long srcId, long childId, long createTime, long creatorId,
                               String creatorName, String describe, int picId, int soundId, int voiceTime) {
        this.srcId = srcId;
        this.childId = childId;
        this.createTime = createTime;
        // The creator id goes into cid, which creatorId() returns.
        cid = creatorId;
        creatorNickname = creatorName;
        this.describe = describe;
        this.picId =picId;
        this.soundId =soundId;

        // Paths are computed once here, after picId and soundId are set, so picPath() returns them
        // directly. For example, picId 42 gives the directory plus "42.jpgti", and soundId 7 gives
        // "7.amr".
        this.picPath = getPicPath();
        this.soundPath = getSoundPath();
        this.voiceTime = voiceTime;
    }

    @Override
    public String getPicPath() {
        return PathManager.instance().friendSoundRecordDir() + String.valueOf(picId) + ".jpgti";
    }

    @Override
    public String getSoundPath() {
        return PathManager.instance().friendSoundRecordDir() + String.valueOf(soundId) + ".amr";
    }

    @Override
    public String creatorName() {
        return creatorNickname;
    }
}
