/*
 * Adapts NoteBo items to SectionEntity for a sectioned list. One constructor wraps a NoteBo as an
 * item and also keeps it in imageInfo; the other makes a header with a title and a name. compareTo
 * orders sections by createTime, largest first, and createTime changes only through setCreateTime.
 */
package cn.bridaren.shuidi.entity.other;

import android.support.annotation.NonNull;

import cn.bridaren.shuidi.entity.NoteBo;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.io.Serializable;

public class MediaSection extends SectionEntity<NoteBo> implements Comparable<MediaSection>, Serializable {
    public MediaSection(NoteBo noteBo) {
        super(noteBo);
        // A later setImageInfo call changes only this field, not the value already passed to
        // super.
        this.imageInfo=noteBo;
    }

    /**
     * isHeader, header and name are passed on; createTime is not stored, so a header keeps time 0
     * like the items (which carry no time) and the stable sort leaves it above its items.
     */
    public MediaSection(boolean isHeader, String header, long createTime, String name) {
        super(isHeader, header);
        this.name = name;
    }

    /**
     * NOTE:这里的变量为本地属性
     */
    private long createTime=0;
    private String name;
    private NoteBo imageInfo;

    public NoteBo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(NoteBo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int compareTo(@NonNull MediaSection another) {
        //这里的两个对象比较的大小代码
        int ret = 0;
        if (this == null && another == null) {
            return ret;
        }
        if (this == null) {
            return -1;
        }
        if (another == null) {
            return 1;
        }

        // The larger time sorts first: 300 against 100 gives -1, so 300 comes ahead. Equal times
        // give 0.
        if (this.getCreateTime() > another.getCreateTime()) {
            ret = -1;
        } else if (another.getCreateTime() > this.getCreateTime()) {
            ret = 1;
        }
        return ret;
    }
}
