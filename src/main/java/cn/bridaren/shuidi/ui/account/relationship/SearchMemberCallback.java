package cn.bridaren.shuidi.ui.account.relationship;

import android.widget.Toast;

import cn.bridaren.shuidi.background.relationship.friend.FriendManager;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

/**
 * A found account opens the search result screen (request code 28); a failed search shows the
 * server's message.
 */
class SearchMemberCallback implements FriendManager.QueryUserInfoListener {
    private final ActivitySearchMember activity;

    SearchMemberCallback(ActivitySearchMember activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryUserInfoFinished(boolean succ, String errorTips, FriendManager.UserInfo info) {
        // The progress dialog closes before either outcome.
        SDProgressHUD.dismiss(activity);
        // Request code 28 separates this path from the phone query's 29. The server's errorTips is
        // shown as given.
        if (succ)
            ActivitySearchMemberResult.launch(activity, info.name, info.id, 28, activity.specifiedType, false);
        else
            Toast.makeText(activity, errorTips, Toast.LENGTH_SHORT).show();
    }
}
