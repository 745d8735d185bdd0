package cn.bridaren.shuidi.ui.widget;

import android.app.Activity;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

/**
 * Asks which baby a new album or sticker is made for: a sheet listing the babies the account can
 * edit, under the given title. The chosen baby goes to the listener.
 */
public class DestinationPicker implements SDEditSheet.OnEditItemSelectedListener {

    public interface PickListener {
        void onDestinationPicked(ChildInfo followed);
    }

    /**
     * Tag of the cancel item; -1 cannot clash with a baby's position in the list.
     */
    private static final int kCancel = -1;

    private final SDEditSheet sheet;
    private final PickListener listener;

    public DestinationPicker(Activity activity, PickListener listener, String title) {
        this.listener = listener;
        this.sheet = new SDEditSheet(activity, this, title);
    }

    public void show() {
        sheet.removeAllEditItem();
        // The account's own babies first, then those of families it may edit.
        java.util.List<ChildInfo> children = ShuiDi.controller().getChildManager().editableChilds();
        for (int i = 0; i < children.size(); ++i) {
            ChildInfo child = children.get(i);
            // The item's tag is the baby's position in editableChilds(), and onEditItemSelected
            // looks the list up again by that position, so the list must keep its order while the
            // sheet shows.
            sheet.addEditItem(child.name(), i, SDEditSheet.EditType.kNone);
        }
        sheet.addEditItem("取消", kCancel, SDEditSheet.EditType.kCancelAction);
        sheet.show();
    }

    public boolean isShowing() {
        return sheet.isShowing();
    }

    public void dismiss() {
        sheet.dismiss();
    }

    /** Takes the sheet off screen at once, without its closing animation. */
    public void hide() {
        sheet.setVisibility(android.view.View.GONE);
    }

    @Override
    public void onEditItemSelected(int index) {
        if (index != kCancel) {
            // Any tag other than kCancel is taken as a list position.
            listener.onDestinationPicked(ShuiDi.controller().getChildManager().editableChilds().get(index));
        }
    }
}
