/*
 * Wraps a MediaGroup as an item row of a sectioned list, or builds a header row that carries only
 * a title string.
 */
package cn.bridaren.shuidi.adapter.Item;

import cn.bridaren.shuidi.bean.resource.MediaGroup;

import com.chad.library.adapter.base.entity.SectionEntity;

public class UploadMediaSection extends SectionEntity<MediaGroup> {
    public UploadMediaSection(MediaGroup mGroup) {
        super(mGroup);
    }

    public UploadMediaSection(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
