/*
 * Holds one entry of a timeline list: a child, the item type read by the multi-item adapter, note
 * payloads (record, images, voice, videos, weight, height) or an ad view, and a timestamp. Each
 * payload setter also overwrites createTime with the TimeUtil.dayBeginningOf value for that note's
 * create_time. create_time is read in seconds and scaled to milliseconds, so whichever payload
 * setter runs last decides the item's date. compareTo orders items by createTime, largest first.
 */
package cn.bridaren.shuidi.entity.other;

import android.support.annotation.NonNull;

import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.utils.TimeUtil;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.io.Serializable;
import java.util.List;

public class TimeLineItem implements MultiItemEntity, Comparable<TimeLineItem>, Serializable {


    private MBo child;

    private int itemType;
    private NoteBo recordInfo;
    private List<NoteBo> imageInfos;
    private NoteBo voiceInfo;
    private List<NoteBo> videoInfos;
    private NoteBo weightInfo;
    private NoteBo heightInfo;

    private NativeExpressADView adView;

    /**
     * Stays 0 until a payload setter or setCreateTime runs, so unset items sort after all dated
     * ones.
     */
    private long createTime = 0;

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public NoteBo getRecordInfo() {
        return recordInfo;
    }

    public void setRecordInfo(NoteBo recordInfo) {
        this.recordInfo = recordInfo;
        // create_time is multiplied by 1000L before the TimeUtil call, e.g. 1700000000 becomes
        // 1700000000000. A null note throws NullPointerException here.
        createTime = TimeUtil.dayBeginningOf(recordInfo.getCreate_time() * 1000L);
    }

    public List<NoteBo> getImageInfos() {
        return imageInfos;
    }

    public void setImageInfos(List<NoteBo> imageInfos) {
        this.imageInfos = imageInfos;
        if (imageInfos != null && imageInfos.size() > 0) {
            // Takes the time of the last image in the list. A null or empty list leaves the
            // previous createTime in place.
            createTime = TimeUtil.dayBeginningOf(imageInfos.get(imageInfos.size() - 1).getCreate_time() * 1000L);
        }

    }

    public NoteBo getVoiceInfo() {
        return voiceInfo;
    }

    public void setVoiceInfo(NoteBo voiceInfo) {
        this.voiceInfo = voiceInfo;
        createTime = TimeUtil.dayBeginningOf(voiceInfo.getCreate_time() * 1000L);
    }

    public List<NoteBo> getVideoInfos() {
        return videoInfos;
    }

    public void setVideoInfos(List<NoteBo> videoInfos) {
        this.videoInfos = videoInfos;
        // Takes the last video's time. The list must be non-null and non-empty, otherwise the get
        // call throws.
        createTime = TimeUtil.dayBeginningOf(videoInfos.get(videoInfos.size() - 1).getCreate_time() * 1000L);
    }

    public NoteBo getWeightInfo() {
        return weightInfo;
    }

    public void setWeightInfo(NoteBo weightInfo) {
        this.weightInfo = weightInfo;
        createTime = TimeUtil.dayBeginningOf(weightInfo.getCreate_time() * 1000L);
    }

    public NoteBo getHeightInfo() {
        return heightInfo;
    }

    public void setHeightInfo(NoteBo heightInfo) {
        this.heightInfo = heightInfo;
        createTime = TimeUtil.dayBeginningOf(heightInfo.getCreate_time() * 1000L);
    }

    public MBo getChild() {
        return child;
    }

    public void setChild(MBo child) {
        this.child = child;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public NativeExpressADView getAdView() {
        return adView;
    }

    public void setAdView(NativeExpressADView adView) {
        this.adView = adView;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int compareTo(@NonNull TimeLineItem o) {
        if (this != null || o != null) {
            if (this == null) {
                return -1;
            } else if (o == null) {
                return 1;
            }
            // Descending order: an item with createTime 200 comes before one with 100, so sorting
            // by natural order puts the newest first. Equal times give 0.
            return getCreateTime() > o.getCreateTime() ? -1 : o.getCreateTime() > getCreateTime() ? 1
                    : 0;
        }
        return 0;
    }
}
