/*
 * Base for a sound record tied to a child, holding ids, creation time, creator, cover and audio
 * ids, description and playback state. It plugs into the shared comment-and-like support as a
 * kSoundRecord source keyed by srcId. Subclasses fill the fields and build the file paths and
 * creator name. picPath() and soundPath() prefer a stored path and fall back to the subclass-built
 * one.
 */
package cn.bridaren.shuidi.background.data.sound_record;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLikeBaseImp;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

public abstract class ISoundRecord extends SrcWithCommentAndLikeBaseImp {
    /**
     * Server-side id, also returned by srcId() as the comment/like source key.
     */
    protected long srcId;

    protected long createTime;
    protected long childId;
    /**
     * Creator id, exposed through creatorId().
     */
    protected long cid;
    protected String creatorNickname;
    protected int picId;
    protected int soundId;

    protected String soundPath;
    protected String picPath;

    /**
     * Set only through setDuration; nothing here derives it from voiceTime.
     */
    protected int totalDuration;

    protected int currentPosition;
    protected String describe;

    /**
     * Length in seconds, as voiceTimeStr's division by 60 shows.
     */
    protected int voiceTime;

    public int voiceTime(){
        return voiceTime;
    }

    /**
     * Formats voiceTime as minutes with an apostrophe and two-digit seconds with a full-width
     * double quote. For example, 125 gives "2'05＂", 60 gives "1'00＂", 7 gives "07＂" and 0 gives
     * "00＂".
     */
    public String voiceTimeStr(){
        int minutes,seconds;
        minutes = voiceTime / 60;
        seconds = voiceTime % 60;
        StringBuilder sb = new StringBuilder();
        if(minutes > 0)
            sb.append(minutes).append("'");
        if(seconds > 0) {
            if(seconds < 10)
                sb.append("0");
            sb.append(seconds).append("\uff02");
        }
        else
            sb.append("00\uff02");
        return sb.toString();
    }

    public String getDescribe(){
        return describe;
    }

    public int getDuration(){
        return totalDuration;
    }

    public void setDuration(int duration){
        totalDuration = duration;
    }

    public void setCurrentPosition(int position){
        currentPosition = position;
    }

    public int getCurrentPosition(){
        return currentPosition;
    }

    public long creatorId(){
        return cid;
    }

    public abstract String creatorName();
    public abstract String getPicPath();
    public abstract String getSoundPath();

    /**
     * A null stored path falls back to the subclass's computed path.
     */
    public String picPath(){
        return picPath != null ? picPath : getPicPath();
    }
    public String soundPath(){
        return soundPath != null ? soundPath : getSoundPath();
    }

    public long createTime(){
        return createTime;
    }

    public long childId(){
        return childId;
    }

    public int picId(){
        return picId;
    }

    public int soundId(){
        return soundId;
    }

    /**
     * Returns true only if the child is known, the child manager holds that child's family, and
     * the child reports editAble; any failed step returns false.
     */
    public boolean canEditable(){
        ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
        if (child == null) return false;
        if (!ShuiDi.instance().getChildManagerImp().hasFamily(child.familyId())) return false;
        return ShuiDi.instance().getChildManager().childWithId(childId).editAble();
    }

    @Override
    protected boolean needCacheComment() {
        return false;
    }

    @Override
    protected long srcId() {
        return srcId;
    }

    @Override
    protected SrcWithCommentAndLike.SrcType srcType() {
        return SrcWithCommentAndLike.SrcType.kSoundRecord;
    }
}
