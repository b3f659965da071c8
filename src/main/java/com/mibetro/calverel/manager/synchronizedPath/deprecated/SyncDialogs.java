/*
 * Builds the dialogs around a path sync: a progress dialog, a prompt asking whether to cancel the
 * sync, and notices for failure, no new data and success. Callers pass ThrowingRunnable callbacks;
 * each one is wrapped so its exceptions are printed and never leave the UI listener. Closing the
 * progress dialog chains into the cancel prompt, which can cancel that same progress dialog.
 */
package com.mibetro.calverel.manager.synchronizedPath.deprecated;

import android.content.Context;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;

import functions.ThrowingRunnable;

@Deprecated
public class SyncDialogs {
    /**
     * Returns the progress dialog without showing it; the caller must show it. It starts at "0
     * MB/s" and 0 progress. onCancel runs on cancellation. Closing runs onConfirm first and then
     * opens the cancel prompt, which receives onCancelConfirmed.
     */
    public static HorizontalProgressDialog createSyncDialog(Context context, ThrowingRunnable onCancel, ThrowingRunnable onConfirm, ThrowingRunnable onCancelConfirmed) {
        HorizontalProgressDialog syncDialog = new HorizontalProgressDialog(context);
        syncDialog.setMessage(context.getString(R.string.wheel_path_synchronizing));
        syncDialog.setPercentAndProgress("0 MB/s", 0);
        syncDialog.setOnCancelListener(dialog -> {
            try {
                onCancel.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        syncDialog.setOnCloseListener(() -> {
            try {
                onConfirm.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            showCancelConfirm(syncDialog, context, onCancelConfirmed);
        });
        return syncDialog;
    }

    /**
     * Here onConfirm is the caller's onCancelConfirmed. It runs when the user taps the left button
     * or dismisses the prompt, meaning they chose not to stop. Only the right button cancels
     * syncDialog.
     */
    private static void showCancelConfirm(HorizontalProgressDialog syncDialog, Context context, ThrowingRunnable onConfirm) {
        ActionDialog actionDialog = new ActionDialog(context);
        actionDialog.setMessage(context.getString(R.string.wheel_path_sure_cancel_synchronize));
        actionDialog.setLeftButton(context.getString(R.string.cancel), v -> {
            try {
                onConfirm.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        actionDialog.setRightButton(context.getString(R.string.confirm), v -> dismissDialog(syncDialog,v));
        actionDialog.setOnCancelListener(d -> {
            try {
                onConfirm.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        actionDialog.show();
    }

    /**
     * The View argument is unused; it exists only to fit the button listener shape.
     */
    private static void dismissDialog(HorizontalProgressDialog syncDialog, View v) {
        syncDialog.cancel();
    }


    /**
     * Cancel has a null listener, so it only closes the dialog; Retry runs onConfirm.
     */
    public static void showSyncFailDialog(Context context, ThrowingRunnable onConfirm) {
        ActionDialog actionDialog = new ActionDialog(context);
        actionDialog.setMessage(context.getString(R.string.wheel_path_synchronize_fail_tips));
        actionDialog.setLeftButton(context.getString(R.string.cancel), null);
        actionDialog.setRightButton(context.getString(R.string.retry), v -> {
            try {
                onConfirm.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        actionDialog.show();
    }

    /**
     * Informational only: the single button carries no action.
     */
    public static void showNoNewDataDialog(Context context) {
        ActionDialog actionDialog = new ActionDialog(context);
        actionDialog.setMessage(context.getString(R.string.wheel_path_no_new_data));
        actionDialog.setSingleButton(context.getString(R.string.know), null);
        actionDialog.show();
    }
    /**
     * Like showNoNewDataDialog, but with the success message and the dc_i_know label.
     */
    public static void showSyncSuccessDialog(Context context) {
        ActionDialog actionDialog = new ActionDialog(context);
        actionDialog.setMessage(context.getString(R.string.wheel_path_synchronize_success_message));
        actionDialog.setSingleButton(context.getString(R.string.dc_i_know), null);
        actionDialog.show();
    }
}
