package cn.bridaren.shuidi.ui.account.relationship;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.bridaren.shuidi.background.relationship.family.Family;

/**
 * Hands the tapped button's identity back to the caller: a family role under "key for
 * selectedFamily int", a family-friend identity under "key for selected family friend int".
 */
class InviteTypeClickListener implements View.OnClickListener {
    private final ActivityInviteSelectType activity;

    InviteTypeClickListener(ActivityInviteSelectType activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold a FamilyMemberType or a FamilyFriendType. Any other tag fails in the
        // cast or the toInt call.
        Object item = v.getTag();
        Intent data = new Intent();
        if (item instanceof Family.FamilyMemberType)
            data.putExtra("key for selectedFamily int", ((Family.FamilyMemberType) item).toInt());
        else
            data.putExtra("key for selected family friend int", ((Family.FamilyFriendType) item).toInt());
        // The caller reads exactly one of the two keys, depending on which kind was tapped.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
