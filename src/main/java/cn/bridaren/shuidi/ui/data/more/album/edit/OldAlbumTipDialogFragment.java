package cn.bridaren.shuidi.ui.data.more.album.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

/**
 * Tells that an album made before templates existed is edited as a new album on a template. The
 * activity that shows it is told when the tip is confirmed, and whether to stop reminding.
 */
public class OldAlbumTipDialogFragment extends DialogFragment {
    public interface TipListener {
        void onTipConfirmed(boolean doNotReminder);
    }

    /**
     * The hosting activity must implement TipListener, because the button casts getActivity() to
     * it; any other host throws ClassCastException when the tip is confirmed.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CheckBox doNotRemind = new CheckBox(getActivity());
        doNotRemind.setText("不再提醒");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("这是旧版的影集，编辑后将以模板保存为新的影集");
        builder.setView(doNotRemind);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((TipListener) getActivity()).onTipConfirmed(doNotRemind.isChecked());
            }
        });
        Dialog dialog = builder.create();
        // Only outside touches are blocked; a back press still cancels the dialog, and then the
        // listener is not told.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
