/*
 * Builds and immediately shows AlertDialogs and bottom sheets, passing the user's choices back
 * through three small callback interfaces. Overloads that take resource ids turn id 0 into an
 * empty string and delegate to the String overloads. In showDialog, that empty text means the
 * title, message or button is left out. Confirm/cancel dialogs send both buttons and every
 * dismissal to one OnDialogClickLister, so the caller gets a button callback and also the dismiss
 * callback. The builder-returning methods call show() before returning, so the returned builder
 * has already produced a visible dialog.
 */
package cn.bridaren.shuidi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.widget.SDImageView;

import com.cocosw.bottomsheet.BottomSheet;

public class DialogUtils {
    /**
     * Callbacks for two-button dialogs; dismiss comes from the dismiss listener whenever the
     * dialog closes, including after a button click.
     */
    public interface OnDialogClickLister {
        void positiveButton();

        void negativeButton();

        void dismiss();
    }

    /**
     * Receives the chosen item's text and its index in the items array.
     */
    public interface OnDialogSingleClickListener {
        void singleChoice(CharSequence text, int which);
    }

    /**
     * Receives the dialog and the value the bottom sheet reports for the tapped entry.
     */
    public interface OnDialogSingleListener {
        void singleClick(DialogInterface dialog, int which);
    }

    public static AlertDialog.Builder showDialog(final Context context, int title, int message, final View view, final OnDialogClickLister onDialogClickLister) {
        // Fills in the default confirm and cancel labels.
        return showDialog(context, title, message, R.string.confirm, R.string.cancel, view, onDialogClickLister);
    }

    public static AlertDialog.Builder showDialog(final Context context, int title, int message, int positiveButton, int negativeButton, final View view, final OnDialogClickLister onDialogClickLister) {
        String titleStr = "";
        // Resource id 0 means "none": it becomes an empty string, which the String overload then
        // skips.
        if (title != 0) {
            titleStr = context.getString(title);
        }
        String messageStr = "";
        if (message != 0) {
            messageStr = context.getString(message);
        }
        String positiveButtonStr = "";
        if (positiveButton != 0) {
            positiveButtonStr = context.getString(positiveButton);
        }
        String negativeButtonStr = "";
        if (negativeButton != 0) {
            negativeButtonStr = context.getString(negativeButton);
        }
        return showDialog(context, titleStr, messageStr, positiveButtonStr, negativeButtonStr, view, onDialogClickLister);
    }

    public static AlertDialog.Builder showDialog(final Context context, String title, String message, String positiveButton, String negativeButton, final View view, final OnDialogClickLister onDialogClickLister) {
        // onDialogClickLister must be non-null, because the dismiss listener is always installed
        // and calls it.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        if (view != null) {
            dialog.setView(view);
        }
        if (!TextUtils.isEmpty(positiveButton)) {
            dialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the callback runs, so positiveButton cannot
                    // keep it open; the dismiss listener below also fires.
                    dialog.dismiss();
                    onDialogClickLister.positiveButton();
                }
            });
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            dialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onDialogClickLister.negativeButton();
                }
            });
        }
        // Set unconditionally, so dismiss reaches the caller for back presses and outside touches
        // as well as button clicks.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogClickLister.dismiss();
            }
        });
        // show() on the builder creates and displays a new AlertDialog; calling show() again on
        // the returned builder would open a second one.
        dialog.show();
        return dialog;
    }

    public static void showNoticeDialog(final Context context, String imageUrl, final String detailUrl) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // The notice layout supplies the close icon and the image view, which are looked up after
        // the dialog is shown.
        final View view = LayoutInflater.from(context).inflate(R.layout.view_notice_board, null);
        if (view != null) {
            dialog.setView(view);
        }
        // context must be an Activity because it is cast; if that Activity is finishing, nothing
        // is shown and no listeners are attached.
        if (!((Activity) context).isFinishing()) {
            final AlertDialog alertDialog = dialog.show();
            Window window = alertDialog.getWindow();
            // Clears the window background so only the inflated layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView close = (ImageView) view.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            SDImageView image = (SDImageView) view.findViewById(R.id.image);
            // Loads imageUrl into the image view through FrescoUtils.
            FrescoUtils.setNoticeImageURI(context, image, imageUrl);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image opens the webview route with detailUrl, then closes the
                    // notice.
                    ARouterConfig.Router("/main/webview_activity", detailUrl);
                    alertDialog.dismiss();
                }
            });
        }
    }

    public static AlertDialog.Builder showUpdateDialog(final Context context, String message, int force, final OnDialogClickLister onDialogClickLister) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.has_new_version);
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        dialog.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onDialogClickLister.positiveButton();
            }
        });
        // force equal to 1 makes the update mandatory: back and outside touches cannot cancel and
        // no later button is added; any other value allows both.
        dialog.setCancelable(force != 1);
        if (force != 1) {
            dialog.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onDialogClickLister.negativeButton();
                }
            });
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogClickLister.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    public static AlertDialog.Builder showMultDialog(final Context context, int title, int message, View view, final OnDialogClickLister onDialogClickLister, final CharSequence items[], final boolean[] checkItems) {
        // Fills in the default confirm and cancel labels.
        return showMultDialog(context, title, message, R.string.confirm, R.string.cancel, view, onDialogClickLister, items, checkItems);
    }

    public static AlertDialog.Builder showMultDialog(final Context context, int title, int message, int positiveButton, int negativeButton, View view, final OnDialogClickLister onDialogClickLister, final CharSequence items[], final boolean[] checkItems) {
        String titleStr = "";
        if (title != 0) {
            titleStr = context.getString(title);
        }
        String messageStr = "";
        if (message != 0) {
            messageStr = context.getString(message);
        }
        String positiveButtonStr = "";
        if (positiveButton != 0) {
            positiveButtonStr = context.getString(positiveButton);
        }
        String negativeButtonStr = "";
        if (negativeButton != 0) {
            negativeButtonStr = context.getString(negativeButton);
        }
        return showMultDialog(context, titleStr, messageStr, positiveButtonStr, negativeButtonStr, view, onDialogClickLister, items, checkItems);
    }

    public static AlertDialog.Builder showMultDialog(final Context context, String title, String message, String positiveButton, String negativeButton, View view, final OnDialogClickLister onDialogClickLister, final CharSequence items[], final boolean[] checkItems) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        if (view != null) {
            dialog.setView(view);
        }
        // The caller's checkItems array holds the live state: each tick writes into it, so
        // positiveButton can read the selections from the same array. which indexes it directly,
        // so it needs an entry for each item.
        dialog.setMultiChoiceItems(items, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkItems[which] = isChecked;
            }
        }).setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogClickLister.positiveButton();
                dialog.dismiss();
            }
        }).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogClickLister.negativeButton();
                dialog.dismiss();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogClickLister.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    public static AlertDialog.Builder showSingleDialog(final Context context, int title, int message, final OnDialogSingleClickListener listener, final CharSequence items[]) {
        // A checkedItem of -1 means no item starts selected.
        return showSingleDialog(context, title, message, listener, items, -1);
    }

    public static AlertDialog.Builder showSingleDialog(final Context context, int title, int message, final OnDialogSingleClickListener listener, final CharSequence items[], int checkedItem) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (title != 0) {
            // The id is resolved only to test for empty text; setTitle still receives the id.
            if (!TextUtils.isEmpty(context.getString(title))) {
                dialog.setTitle(title);
            }
        }
        if (message != 0) {
            if (!TextUtils.isEmpty(context.getString(message))) {
                dialog.setMessage(message);
            }
        }
        dialog.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A tap both reports the choice and closes the dialog, so there is no confirm
                // step; the Cancel button closes it without calling the listener.
                listener.singleChoice(items[which], which);
                dialog.dismiss();
            }
        })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
        return dialog;
    }

    public static void showBottomSheet(Activity context, int items, final OnDialogSingleListener listener) {
        // items is handed straight to sheet(), and each tap forwards the dialog and the reported
        // value to the listener unchanged.
        new BottomSheet.Builder(context).sheet(items).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.singleClick(dialogInterface, i);
            }
        }).show();
    }

    public static void showPayBottomSheet(Activity context, int items, String title, final OnDialogSingleListener listener) {
        // Same as showBottomSheet, with a title string shown on the sheet.
        new BottomSheet.Builder(context).sheet(items).title(title).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.singleClick(dialogInterface, i);
            }
        }).show();
    }
}
