/*
 * Shows pending relationship invites one at a time as accept/decline dialogs on the currently
 * resumed activity. setResumeActivity registers this object as the InviteManager's listener and
 * makes a first attempt. Each new invite and each answered dialog triggers another attempt. The
 * invite on screen and its dialog stay in fields until the user answers.
 */
package cn.bridaren.shuidi.ui.relationship;

import android.app.Activity;

import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.InviteManager;
import cn.bridaren.shuidi.background.relationship.Perm;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;

public class ReceivedInviteController implements InviteManager.OnGotInviteListener, SDAlertDlg.SDAlertDlgClickListener {
    private InviteManager.InviteInfo invite;
    private SDAlertDlg dlg;
    private Activity activity;

    private final static String kDlgTitle = "亲友请求";

    public void setResumeActivity(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            ShuiDi.controller().getInviteManager().setOnGotInviteListener(this);
            tryShowInvite();
        }
    }


    private void tryShowInvite() {
        // Returning early leaves invites queued in the manager, because popInvite is not reached;
        // a later call picks them up.
        if (activity == null || SDAlertDlg.isShowing(activity)) {
            return;
        }

        invite = ShuiDi.controller().getInviteManager().popInvite();
        if (invite != null) {
            showInvite();
        }
    }

    private void showInvite() {
        dlg = SDAlertDlg.showDlg(kDlgTitle, invite.msg, activity, this, false);
        dlg.setPositiveBnText("接受");
        dlg.setNegativeBnText("拒绝");
        // The permission checkbox appears only when the invite asks for it, and starts checked if
        // the invite already carries edit permission.
        if (invite.needSetPerm) {
            boolean editPerm = Perm.hasEditPerm(invite.perm);
            String text = activity.getString(R.string.text_edit_perm);
            dlg.showCheckBox(editPerm, text);
        }
    }

    public boolean dialogIsShow() {
        return dlg == null ? false : SDAlertDlg.isShowing(activity);
    }

    @Override
    public void onGotInvite() {
        LogEx.e("got invite");
        tryShowInvite();
    }

    @Override
    public void onAlertDlgClicked(boolean positive) {
        // The checkbox changes perm only on acceptance; a declined invite is sent back with its
        // perm untouched.
        if (positive && dlg.isShowCheckBox()) {
            invite.perm = Perm.setEditPerm(invite.perm, dlg.isChecked());
        }

        ShuiDi.controller().getInviteManager().respondInvite(invite, positive);
        // State is cleared before tryShowInvite so the next queued invite can open its own dialog.
        dlg = null;
        invite = null;
        tryShowInvite();
    }
}
