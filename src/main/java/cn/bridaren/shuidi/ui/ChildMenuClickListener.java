package cn.bridaren.shuidi.ui;

import cn.bridaren.shuidi.ui.account.prepare.ActivityInputBabyInfo;
import cn.bridaren.shuidi.ui.widget.PopupMenu;

/**
 * A child picked from the title's menu becomes the selected child; the last entry adds a child.
 */
class ChildMenuClickListener implements PopupMenu.OnPopupMenuClickeListener {
    private final ActivityMain activity;

    ChildMenuClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onPopupMenuClicked(Object tag) {
        // The tag must be a non-null Long; another type throws ClassCastException and null throws
        // on unboxing.
        long id = (Long) tag;
        // Long.MIN_VALUE marks the add-child entry, not a child id.
        if (id == Long.MIN_VALUE) {
            ActivityInputBabyInfo.open(activity);
            return;
        }
        // The title and media list are refreshed after the selection changes, so both show the new
        // child.
        activity.getChildData().selectChild(activity.getChildData().childWithId(id));
        activity.refreshTitle();
        activity.onMediaUpdate();
    }
}
