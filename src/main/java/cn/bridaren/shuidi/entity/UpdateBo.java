/*
 * Groups one fid with eight long values, each named for a kind of data: media, record, voice,
 * weight, height, group, album template and sticker template. The object only stores them; nothing
 * here compares or advances them. Both ways of building it are plain field assignment.
 */
package cn.bridaren.shuidi.entity;

public class UpdateBo extends Entity {

    private long fid;
    private long mediaT;
    private long recordT;
    private long voiceT;
    private long weightT;
    private long heightT;
    private long groupT;
    private long albumTemplateT;
    private long stickerTemplateT;

    /**
     * All nine parameters are long, so a swapped pair compiles and silently lands in the wrong
     * field. The order is fid first, then the eight values in field order.
     */
    public UpdateBo(long fid, long mediaT, long recordT, long voiceT, long weightT, long heightT, long groupT, long albumTemplateT, long stickerTemplateT) {
        this.fid = fid;
        this.mediaT = mediaT;
        this.recordT = recordT;
        this.voiceT = voiceT;
        this.weightT = weightT;
        this.heightT = heightT;
        this.groupT = groupT;
        this.albumTemplateT = albumTemplateT;
        this.stickerTemplateT = stickerTemplateT;
    }

    /**
     * Leaves all nine fields at 0 until they are set.
     */
    public UpdateBo() {
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public long getMediaT() {
        return mediaT;
    }

    public void setMediaT(long mediaT) {
        this.mediaT = mediaT;
    }

    public long getRecordT() {
        return recordT;
    }

    public void setRecordT(long recordT) {
        this.recordT = recordT;
    }

    public long getVoiceT() {
        return voiceT;
    }

    public void setVoiceT(long voiceT) {
        this.voiceT = voiceT;
    }

    public long getWeightT() {
        return weightT;
    }

    public void setWeightT(long weightT) {
        this.weightT = weightT;
    }

    public long getHeightT() {
        return heightT;
    }

    public void setHeightT(long heightT) {
        this.heightT = heightT;
    }

    public long getGroupT() {
        return groupT;
    }

    public void setGroupT(long groupT) {
        this.groupT = groupT;
    }

    public long getAlbumTemplateT() {
        return albumTemplateT;
    }

    public void setAlbumTemplateT(long albumTemplateT) {
        this.albumTemplateT = albumTemplateT;
    }

    public long getStickerTemplateT() {
        return stickerTemplateT;
    }

    public void setStickerTemplateT(long stickerTemplateT) {
        this.stickerTemplateT = stickerTemplateT;
    }
}
