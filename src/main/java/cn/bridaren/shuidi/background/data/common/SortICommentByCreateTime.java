/*
 * Orders comments by their commentTimeMillis value, earliest first, for sorting calls that take a
 * raw Comparator.
 */
package cn.bridaren.shuidi.background.data.common;

import cn.bridaren.shuidi.background.data.common.comment.IComment;

import java.util.Comparator;

public class SortICommentByCreateTime implements Comparator {
    @Override
    public int compare(Object object, Object anotherObject) {
        IComment source = (IComment) object;
        IComment destiny = (IComment) anotherObject;

        // For example, times 5 and 9 give -1, so the earlier comment sorts first.
        return source.commentTimeMillis() > destiny.commentTimeMillis() ? 1 : -1;
    }
}
