/*
 * Contract for a media store scoped by child. It covers counting and listing a child's medias and
 * groups, looking up a media by local or server ID, and an asynchronous refresh that reports
 * through MediaManagerRefreshListener and can be cancelled. MediaUpdateListener is a separate
 * callback registered through setOnMediaUpdateListener.
 */
package cn.bridaren.shuidi.background.data.media.manager;

import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupManager;

import java.util.ArrayList;

public interface IMediaManager {

	public static interface MediaManagerRefreshListener
	{

		public abstract void onMediaManagerRefreshFinished(boolean succ,
				String errMsg);
	}

	public static interface MediaUpdateListener {

		public abstract void onMediaUpdate();
	}

	public abstract int mediaCountWithChild(long childId);

	public abstract ArrayList<IMedia> mediasWithChild(long childId);

	public abstract MediaGroupManager getMediaGroupManager();

	public abstract ArrayList<MediaGroup> mediaGroupsWithChild(long childId);

	public abstract IMedia mediaWithID(int mediaID);

	public abstract IMedia mediaWithServerID(long serverID);

	public abstract void refresh(MediaManagerRefreshListener listener);

	public abstract void cancelRefresh();

	public abstract void setOnMediaUpdateListener(
			MediaUpdateListener listener);
}
