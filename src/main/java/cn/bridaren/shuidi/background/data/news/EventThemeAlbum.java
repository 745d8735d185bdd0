/*
 * Reads a theme album event's creation time, name and cover id, prepares a cached mid-size photo
 * file for the cover, and exposes the cover id through getCoverId.
 */
package cn.bridaren.shuidi.background.data.news;

import cn.bridaren.shuidi.background.base.file.FileBuilder;
import cn.bridaren.shuidi.background.base.file.IFile;

import org.json.JSONObject;

public class EventThemeAlbum extends Event {

	private long coverId;
	private long createTime;
	private String name;
	private IFile cover;

	EventThemeAlbum(ServerEvent sEvent) {
		super(sEvent);
		JSONObject jc = sEvent.getContentData();
		createTime = jc.optLong("ct");
		name = jc.optString("t_name");
		coverId = jc.optLong("cover_id");
		// A missing cover_id reads as 0, and that 0 is still passed to the file builder.
		cover = FileBuilder.buildCacheMidPhotoFile(coverId);
		parseCommentsAndLikes();
	}

	@Override
	protected long getCoverId() {
		return coverId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getThemeAlbumName() {
		return name;
	}

	public IFile getCover() {
		return cover;
	}

}
