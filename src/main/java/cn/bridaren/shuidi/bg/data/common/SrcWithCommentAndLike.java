/*
 * Contract for any content item that can be liked and commented on. Implementations report like
 * state, likers and comments, and send results for likes, deletions, replies and new comments
 * through separate one-method callbacks. Each callback is registered or passed per call, and
 * refresh reloads the item's data.
 */
package cn.bridaren.shuidi.bg.data.common;

import java.util.List;

import cn.bridaren.shuidi.bg.data.common.user.UserInfo;

public interface SrcWithCommentAndLike {
	public void refresh();
	/**
	 * Each constant carries an explicit code from 0 to 11 in declaration order; toInt returns that
	 * code rather than relying on ordinal().
	 */
	public enum SrcType {
		kMedia(0), kRecord(1), kMediaGroup(2), kDynamicAlbum(3), kThemeAlbum(4),
		kShowDynamicAlbum(5), kShowThemeAlbum(6), kSoundRecord(7), kHeight(8),
		kWeight(9), kSticker(10), kBirthDayCard(11);
		private int value = 0;
		private SrcType(int value) {
			this.value = value;
		}

		public int toInt() {
			return this.value;
		}
	}

	/**
	 * As a class nested in an interface it is implicitly public and static, so it can be created
	 * without an instance of the interface.
	 */
	public class Comment {
		public long authorId;
		public String authorName;
		public Comment(long id, String name) {
			this.authorId = id;
			this.authorName = name;
		}
	}
	
	public boolean isLiked();
	public int getLikeCount();
	public List<UserInfo> getLikers();
	public List<Comment> getComments();
	public interface LikeResultCallback {
		/**
		 * The boolean reports success and reason carries text describing the outcome.
		 */
		public void onResult(boolean result, String reason);
	}
	public void setLikeListener(LikeResultCallback listener);
	public interface LikeDeleteCallback {
		public void onResult4(boolean result, String reason);
	}
    public void setCommentDeleteListener(LikeDeleteCallback callback);
	public interface ReplyResultCallback {
		public void onResult2(boolean result, String reason);
	}
	public void addComment(UserInfo remotePhoneUser, ReplyResultCallback callback);
	public interface CommentResultCallback {
		public void onResult3(boolean result, String reason);
	}
    public void sendComment(String remarkId, UserInfo local, CommentResultCallback callback);
	
}
