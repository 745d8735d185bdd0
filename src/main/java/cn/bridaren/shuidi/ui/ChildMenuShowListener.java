package cn.bridaren.shuidi.ui;

import cn.bridaren.shuidi.ui.widget.PopupMenu;

/**
 * The title's menu icon shows as selected while the child menu is open.
 */
class ChildMenuShowListener implements PopupMenu.OnPopupMenuShowListener {
    private final ActivityMain activity;

    ChildMenuShowListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onPopupMenuShow() {
        // The icon stays selected from show until hide, while the menu is open.
        activity.navIcon.setSelected(true);
    }

    @Override
    public void onPopupMenuHide() {
        activity.navIcon.setSelected(false);
    }
}
