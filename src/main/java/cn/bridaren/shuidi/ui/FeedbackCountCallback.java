package cn.bridaren.shuidi.ui;

/**
 * Takes the count of unread feedback replies once the feedback conversation has synced.
 */
class FeedbackCountCallback implements ActivityFeedback.OnQueryFeedbacMsgFinishListener {
    private final ActivityMain activity;

    FeedbackCountCallback(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryFeedbackMsgFinish() {
        // The count is stored before it is announced, so the field agrees with what
        // onFeedbackCountChanged receives.
        activity.feedbackCount = ActivityFeedback.getNewMsgCount();
        activity.onFeedbackCountChanged(activity.feedbackCount);
    }
}
