/*
 * Shows a loading dialog with a progress bar and a percent label. The dialog ignores touches
 * outside it. The back key is consumed and reported to an optional CancelListener, so dismissing
 * is left to that listener. updateProgress writes progress into both widgets while the dialog
 * exists.
 */
package cn.bridaren.shuidi.ui.data.more.album.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

public class LoadingTemplateDialogFragment extends DialogFragment {
    public interface CancelListener {
        public void onCancel();
    }

    private CancelListener cancelListener;
    private int toInt(float f) {
        // Float.intValue truncates toward zero, so 25.73 becomes 25.
        return new Float(f).intValue();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.loading_album_tip_dialog, null));
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // The key action is not checked, so each back-key event that reaches this listener
                // calls onCancel.
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                    // Returning true consumes the back key, so the dialog's default cancel-on-back
                    // does not run.
                    handled = true;
                }
                return handled;
            }
        });
        return dialog;
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Progress is on a 0 to 10000 scale and is shown as a whole percent. For example, 2573 gives
     * 2573 / 10000 * 100 = 25.73, shown as "25%". Before the dialog exists, getDialog() is null
     * and the call does nothing.
     */
    public void updateProgress(int progress) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.loadingPercent);
            progressBar.setProgress(progress);
            TextView textView = (TextView)dialog.findViewById(R.id.percent);
            float a = progress * 1.0f;
            float b = 10000;
            float c = (a / b) * 100;
            textView.setText(toInt(c) + "%");
        }

    }
}
