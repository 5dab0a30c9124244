/*
 * Builds and shows Android progress and alert dialogs for the wristband screens. Instance methods
 * keep at most one progress dialog in `dialog` and one tracked alert in `alertDialog`, so a new
 * one replaces the old. The static showDialog overloads build a fresh AlertDialog each time and
 * keep no reference to it, so only its buttons or back press can close it. cancelLoadingDialog and
 * cancelAlertDialog null those fields, which lets the next show call create a new dialog.
 */
package com.zenmeria.WristbandSDK;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelraro.libcore.StringUtil;

public class WristbandDialog {

    /**
     * Current progress dialog, or null when none is open; showLoadingDialog creates one only while
     * this is null, and updateLoadingDialog always replaces it.
     */
    ProgressDialog dialog;
    /**
     * Alert from the title-taking showDialogLocal overloads; isShow and cancelAlertDialog read it,
     * while the static overloads and the three-argument showDialogLocal never set it.
     */
    AlertDialog alertDialog = null;

    /**
     * Cancels, then dismisses, then nulls the field so a later showLoadingDialog builds a new
     * dialog; does nothing when none is open.
     */
    public void cancelLoadingDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showLoadingDialog(Context context, String message, boolean cancelable) {
        // A call while a dialog is held is ignored, new message included, so callers cancel first
        // to change the text.
        if (dialog == null) {
            // Empty title, indeterminate progress, and cancelable decides whether back press
            // closes it.
            dialog = ProgressDialog.show(context, "", message, true, cancelable);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelling dismisses the dialog, but the field still holds it, so showLoadingDialog
            // stays a no-op until cancelLoadingDialog or updateLoadingDialog runs.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows a one-button alert that back press and outside touch can't close; the button only
     * cancels it. It is held in a local, so isShow and cancelAlertDialog do not see it.
     */
    public void showDialogLocal(String message, Context context, String text) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setMessage(message).setCancelable(false)
                .setNegativeButton(text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        if (alertDialogBuilder != null) {
            AlertDialog alertDialog = alertDialogBuilder.create();
            if (alertDialog != null) {
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Replaces any open progress dialog with a new one that may carry a title, message and up to
     * two buttons.
     */
    public void updateLoadingDialog(Context context, String title, String message, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }

        dialog = new ProgressDialog(context);

        // Cancelability comes only from the argument here, unlike showLoadingDialog, which passes
        // it to ProgressDialog.show.
        dialog.setCancelable(cancelable);

        // A null or empty title or message is left unset rather than shown blank.
        if (!StringUtil.isNullOrEmpty(title)) {
            dialog.setTitle(title);
        }

        if (!StringUtil.isNullOrEmpty(message)) {
            dialog.setMessage(message);
        }

        // A button is added only when its listener is non-null, so a label given with a null
        // listener is dropped.
        if (positiveListener != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positive, positiveListener);
        }

        if (negativeListener != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative, negativeListener);
        }

        dialog.show();
    }

    /**
     * Static one-button alert with no title and no back-press close; no reference is kept, so only
     * its button closes it.
     */
    public static void showDialog(String message, Context context, String text) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setMessage(message).setCancelable(false)
                .setNegativeButton(text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        if (alertDialogBuilder != null) {
            AlertDialog alertDialog = alertDialogBuilder.create();
            if (alertDialog != null) {
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Same as the overload above plus a title, which is set even when null or empty, and the
     * dialog is shown without the isShowing check.
     */
    public static void showDialog(String title, String message, Context context, String text) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message).setCancelable(false)
                .setNegativeButton(text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        if (alertDialogBuilder != null) {
            AlertDialog alertDialog = alertDialogBuilder.create();
            if (alertDialog != null) {
                alertDialog.show();
            }
        }
    }

    /**
     * Title set only when non-empty; one positive button runs oklistener on click, and isCncalable
     * false means back press does not close the dialog.
     */
    public static void showDialog(String title, String message, Context context, DialogInterface.OnClickListener oklistener, String text, boolean isCncalable) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        if (!StringUtil.isNullOrEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(text, oklistener);
        alertDialogBuilder.setCancelable(isCncalable);
        if (alertDialogBuilder != null) {
            AlertDialog alertDialog = alertDialogBuilder.create();
            if (alertDialog != null) {
                alertDialog.show();
            }
        }
    }

    /**
     * Two-button variant: each button appears only when its listener is non-null, so with both
     * null and isCncalable false the dialog has no way to be closed by the user.
     */
    public static void showDialog(String title, String message, Context context, DialogInterface.OnClickListener oklistener, DialogInterface.OnClickListener cancellistener, String oktext, String canceltext, boolean isCncalable) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        if (!StringUtil.isNullOrEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(isCncalable);
        if (cancellistener != null) {
            alertDialogBuilder.setNegativeButton(canceltext, cancellistener);
        }
        if (oklistener != null) {
            alertDialogBuilder.setPositiveButton(oktext, oklistener);
        }

        if (alertDialogBuilder != null) {
            AlertDialog alertDialog = alertDialogBuilder.create();
            if (alertDialog != null) {
                alertDialog.show();
            }
        }
    }

    /**
     * True only while the alert tracked by a title-taking showDialogLocal is on screen; false when
     * none was shown or after cancelAlertDialog.
     */
    public boolean isShow() {
        if (alertDialog != null) {
            return alertDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Cancels, dismisses and forgets the tracked alert; does nothing when none is held.
     */
    public void cancelAlertDialog() {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog.dismiss();
            alertDialog = null;

        }
    }

    /**
     * Tracked version of the one-button showDialog: the previous tracked alert is closed first, so
     * at most one stays open through this object.
     */
    public void showDialogLocal(String title, String message, Context context, DialogInterface.OnClickListener oklistener, String text, boolean isCncalable) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        if (!StringUtil.isNullOrEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(text, oklistener);
        alertDialogBuilder.setCancelable(isCncalable);
        if (alertDialogBuilder != null) {
            // Runs before the field is overwritten; otherwise the old dialog would lose its only
            // reference here and could no longer be closed through this object.
            cancelAlertDialog();
            alertDialog = alertDialogBuilder.create();
            if (alertDialog != null) {
                alertDialog.show();
            }
        }
    }

    /**
     * Tracked two-button version, with the same button rules as the static overload and the same
     * close-previous step.
     */
    public void showDialogLocal(String title, String message, Context context, DialogInterface.OnClickListener oklistener, DialogInterface.OnClickListener cancellistener, String oktext, String canceltext, boolean isCncalable) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        if (!StringUtil.isNullOrEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(isCncalable);
        if (cancellistener != null) {
            alertDialogBuilder.setNegativeButton(canceltext, cancellistener);
        }
        if (oklistener != null) {
            alertDialogBuilder.setPositiveButton(oktext, oklistener);
        }

        if (alertDialogBuilder != null) {
            cancelAlertDialog();
            alertDialog = alertDialogBuilder.create();
            if (alertDialog != null) {
                alertDialog.show();
            }
        }
    }

}
