/*
 * Abstract base for a group of media items that carries comments and likes; it holds the group's
 * media list and its MediaGroupInfo. Counting, cover choice, lookup and removal all walk the same
 * list in its stored order. Title and time are read from the info object. Editing and sharing are
 * off here: editAble returns false, getEditor returns null and genShareUrl does nothing until a
 * subclass overrides them.
 */
package cn.bridaren.shuidi.background.data.media.group;

import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLikeBaseImp;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaGroup extends SrcWithCommentAndLikeBaseImp {

	public static interface Editor {
		public void setTitle(String title);

		public void setTime(long time);

		public void modifyMediasTime(List<IMedia> medias, long time);

		public void removeMediaFromChild(IMedia media);

		public void removeMediasFromChild(List<IMedia> medias);

		public void copyMediaToOtherChild(List<IMedia> medias, ChildInfo otherChild);

		public void moveMediaToOtherChild(List<IMedia> medias, ChildInfo otherChild);
	}

	public static interface OnMediaGroupMediaUpdateListener {
		public void onGroupMediaUpdate(MediaGroup group);
	}

    public static interface GenShareUrlListener {
		public void onGenShareUrl(boolean succ, String url, String errMsg);
	}

	/**
	 * Returned as is by medias(), so any change a caller makes to that list changes the group
	 * itself.
	 */
	protected ArrayList<IMedia> _medias;
    protected MediaGroupInfo info;

	@Override
	protected SrcWithCommentAndLike.SrcType srcType() {
		return SrcWithCommentAndLike.SrcType.kMediaGroup;
	}

	protected MediaGroup(MediaGroupInfo info) {
		this.info = info;
		_medias = new ArrayList<IMedia>();
	}

	/**
	 * Only kPhoto items count here and only kVideo items in videoCount, so a media of any other
	 * type is counted by mediaCount alone.
	 */
	public int photoCount() {
		int count = 0;
		for (IMedia media : _medias) {
			if (media.type() == IMedia.kPhoto)
				++count;
		}
		return count;
	}

	public int videoCount() {
		int count = 0;
		for (IMedia media : _medias) {
			if (media.type() == IMedia.kVideo)
				++count;
		}
		return count;
	}

	public MediaGroupInfo info() {
		return info;
	}

	/**
	 * Picks the first media in list order that has a positive server id. It returns 0 when the
	 * list is empty or every item is local-only; for example, server ids [0, 0, 42, 17] give 42.
	 */
	@Override
	protected long getCoverId() {
		long coverId = 0;
		for (IMedia media: _medias) {
			if (media.serverID() > 0) {
				coverId = media.serverID();
				break;
			}
		}

		return coverId;
	}

	@Override
	protected long srcId() {
		return info.serverId;
	}

	public String getSharebasicText() {
		return null;
	}

	public int mediaCount() {
		return _medias.size();
	}
	
	public int indexOf(IMedia media) {
        int i = 0;
        for (IMedia m : _medias) {
            ++i;
            if (m.equals(media))
                break;
        }
	    return i;
	}

	public IMedia mediaAt(int index) {
		return _medias.get(index);
	}

	public ArrayList<IMedia> medias() {
		return _medias;
	}

	/**
	 * Matches by equalMedia, not equals, and removes only the first match, so a duplicate entry
	 * stays in the list.
	 */
	public void removeMeida(IMedia media) {
		for (int i = 0; i < _medias.size(); ++i) {
			if (_medias.get(i).equalMedia(media)) {
				_medias.remove(i);
				return;
			}
		}
	}

	/**
	 * Uses the same equalMedia match as removal. It returns a 0-based position, or -1 when nothing
	 * matches.
	 */
	public int currentMediaIndex(IMedia media) {
		for (int i = 0; i < _medias.size(); ++i) {
			IMedia current = _medias.get(i);
			if (current.equalMedia(media)) {
				return i;
			}
        }

        return -1;
	}

	public long time() {
		return info.time;
	}

	/**
	 * Callers never get null here; a missing title comes back as "".
	 */
	public String title() {
		return info.title == null ? "" : info.title;
	}

	public boolean editAble() {
		return false;
	}

	public Editor getEditor() {
		return null;
	}

	public void genShareUrl(GenShareUrlListener listener) {}
}
