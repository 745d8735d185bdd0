/*
 * Holds a page of comments for display: a server-reported total next to the comments loaded so
 * far, with CommentItem carrying one comment's author, reply target, time and text. Both classes
 * are plain mutable holders, and nothing here keeps count equal to the list size.
 */
package cn.bridaren.shuidi.bean.resource;

import java.util.ArrayList;

/**
 * 评论列表：服务器报告的总数和已加载的评论
 */
public class CommentList {
    private int count;
    /**
     * Starts as an empty list, so getComments returns a list rather than null unless setComments
     * is given null.
     */
    private ArrayList<CommentItem> comments = new ArrayList<>();

    public int getCount() {
        return count;
    }

    /**
     * Setting the count never touches the list, so a total of 40 with 20 loaded comments is a
     * valid state.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the live list rather than a copy, so adding to it changes this object.
     */
    public ArrayList<CommentItem> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentItem> comments) {
        this.comments = comments;
    }

    /**
     * 一条评论；replyId/replyName 为被回复的成员，没有时为 0/null
     */
    public static class CommentItem {
        private long commentId;
        private long authorId;
        private String authorName;
        private long time;
        private long replyId;
        private String replyName;
        private String content;

        public long getCommentId() {
            return commentId;
        }

        public void setCommentId(long commentId) {
            this.commentId = commentId;
        }

        public long getAuthorId() {
            return authorId;
        }

        public void setAuthorId(long authorId) {
            this.authorId = authorId;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public long getReplyId() {
            return replyId;
        }

        public void setReplyId(long replyId) {
            this.replyId = replyId;
        }

        public String getReplyName() {
            return replyName;
        }

        public void setReplyName(String replyName) {
            this.replyName = replyName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
