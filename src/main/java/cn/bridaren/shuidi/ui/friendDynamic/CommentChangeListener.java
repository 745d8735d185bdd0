package cn.bridaren.shuidi.ui.friendDynamic;

/**
 * Told when a comment was published on, or deleted from, the dynamic it listens for.
 */
interface CommentChangeListener {
    /**
     * Called after the change has happened, so implementers refresh what they show.
     */
    void onCommentsChanged();
}
