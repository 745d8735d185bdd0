/*
 * Declares what an item that takes comments and likes must offer: its source id, its like and
 * comment counts and lists, and asynchronous publish, remove, like and refresh operations. Their
 * outcomes arrive through single-method listeners that each take a success flag and an error
 * message.
 */
package cn.bridaren.shuidi.background.data.common;

import cn.bridaren.shuidi.background.data.common.comment.IComment;

import java.util.List;

public interface SrcWithCommentAndLike {

    /**
     * Kinds of item that can carry comments and likes; each constant holds a fixed integer that
     * toInt returns, so kSticker gives 10.
     */
    public enum SrcType {
        kMedia(0),
        kRecord(1),
        kMediaGroup(2),
        kDynamicAlbum(3),
        kThemeAlbum(4),
        kShowDynamicAlbum(5),
        kShowThemeAlbum(6),
        kSoundRecord(7),
        kHeight(8),
        kWeight(9),
        kSticker(10),
        kBirthDayCard(11);

        private int value;

        private SrcType(int src) {
            value = src;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * One liker, pairing an id with a display name; both fields are public and can be changed.
     */
    public static class Member {
        public long id;
        public String nickname;

        public Member(long id, String nickname) {
            this.id = id;
            this.nickname = nickname;
        }
    }

    public interface PublishCommentListener {
        public void onPublishCommentFinished(boolean succ, String errMsg);
    }

    public interface RemoveCommentListener {
        public void onRemoveCommentFinished(boolean succ, String errMsg);
    }

    public interface ReportLikeListener {
        public void onReportLikeFinished(boolean succ, String errMsg);
    }

    public interface OnCommentUpdateListener {
        public void onCommentUpdate(boolean succ, String errMsg);
    }

    public boolean showCommentsAndLike();

    public long sourceId();

    public void updateComment();

    public void setOnCommentUpdateListener(OnCommentUpdateListener l);

    public void cancelRemoveComment();

    public void cancelPublishComment();

    public int likeCount();

    public int commentCount();

    public List<Member> likeMembers();

    public List<IComment> comments();

    /**
     * Like cancelPublishComment and cancelRemoveComment, this is declared without a listener, so
     * no completion is reported through this interface.
     */
    public void cancelLike();

    public void reportLike(ReportLikeListener l);

    public void clearReportLikeListener();

    public void releaseComments();

    public void removeComment(IComment comment, RemoveCommentListener l);

    public void publishComment(String commentTo, IComment comment, PublishCommentListener l);
}
