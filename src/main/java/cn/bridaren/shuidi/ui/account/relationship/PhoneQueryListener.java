package cn.bridaren.shuidi.ui.account.relationship;

import cn.bridaren.shuidi.background.relationship.friend.FriendManager;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

/**
 * A phone number that belongs to an account opens the search result screen (request code 29);
 * any other number is invited by text message.
 */
class PhoneQueryListener implements FriendManager.QueryUserInfoListener {
    private final ActivityInviteSelectMethod activity;

    PhoneQueryListener(ActivityInviteSelectMethod activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryUserInfoFinished(boolean succ, String errorTips, FriendManager.UserInfo info) {
        // The progress dialog closes before either branch.
        SDProgressHUD.dismiss(activity);
        // Request code 29 here, against 28 in the name search, tells the caller which path opened
        // the result screen.
        if (succ)
            ActivitySearchMemberResult.launch(activity, info.name, info.id, 29, activity.specifyType, true);
        else
            activity.requestInvite(true);
    }
}
