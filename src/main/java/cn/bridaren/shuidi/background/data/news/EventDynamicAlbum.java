/*
 * Dynamic album event whose title, creation time and cover ID come from the event's content JSON.
 * The cover file is built from that cover ID, and the same ID is returned as the cover ID.
 */
package cn.bridaren.shuidi.background.data.news;

import cn.bridaren.shuidi.background.base.file.FileBuilder;
import cn.bridaren.shuidi.background.base.file.IFile;

import org.json.JSONObject;

public class EventDynamicAlbum extends Event {

    private String name;
    private long createTime;
    private long cover_id;
    private IFile cover;

    EventDynamicAlbum(ServerEvent event) {
        super(event);
        // Missing keys give an empty title and zero values through the opt getters.
        JSONObject jsonInfo = event.getContentData();
        name = jsonInfo.optString("title");
        createTime = jsonInfo.optLong("ct");
        cover_id = jsonInfo.optLong("cover_id");
        cover = FileBuilder.buildCacheMidPhotoFile(cover_id);
        parseCommentsAndLikes();
    }

    @Override
    protected long getCoverId() {
        return cover_id;
    }

    public String getDynamicAlbumName() {
        return name;
    }

    public IFile getCover() {
        return cover;
    }
}
