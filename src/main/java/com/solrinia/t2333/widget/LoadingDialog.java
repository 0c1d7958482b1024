package com.solrinia.t2333.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.solrinia.core.utils.LogUtils;
import com.solrinia.t2333.R;

/**
 * One dialog shared by the whole app and driven only through static methods.
 */
public class LoadingDialog {

    private static final String TAG = "LoadingDialog";

    /**
     * Built with the Activity that first showed it. dismiss() drops it, so the next show() builds
     * a new one for the current Activity.
     */
    private static CDialog mDialog;

    private static void init(Activity context) {
        if (mDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_loading_dialog_new, null);
            mDialog = new CDialog(context);
            mDialog.setBackListener(dialogBackListener);
            mDialog.setContentView(view);
        }
    }

    /**
     * Each show() call sets this, and it decides whether Back closes the dialog.
     */
    private static boolean isCanCancel = false;

    private static CDialog.PDialogBackListener dialogBackListener = new CDialog.PDialogBackListener() {

        @Override
        public void onPBackPressed(DialogInterface dialog) {
            LogUtils.d(TAG, "onYBackPressed");
            if (isCanCancel) {
                LoadingDialog.dismiss();
            }

        }
    };

    public static boolean Showing() {
        return mDialog == null ? false : mDialog.isShowing();
    }

    public static CDialog show(Activity context) {
        return show(context, true);
    }

    /**
     * With a null or finishing Activity, only hides and drops an existing dialog, so the next
     * show() builds one for its own Activity, and returns null.
     */
    public static CDialog show(Activity context, boolean isCancel) {
        if (!isValid(context)) {
            if (mDialog != null) {
                mDialog.setCancelable(true);
                mDialog.dismiss();
                mDialog = null;
            }
            return mDialog;
        }

        // Set before the showing check, so a repeat call on a visible dialog still changes how
        // Back behaves.
        isCanCancel = isCancel;

        init(context);

        if (Showing()) {
            return mDialog;
        }

        // Showing a window can throw, for instance once the Activity's window is gone. The error
        // is printed and the dialog dropped, so null is returned and the next show() builds a new
        // one.
        try {
            mDialog.show();
            LogUtils.d(TAG, "show()");
        } catch (Exception e) {
            e.printStackTrace();
            mDialog = null;
        }

        return mDialog;
    }

    public static void dismiss() {
        if (!Showing()) {
            return;
        }
        try {
            mDialog.setCancelable(true);
            mDialog.dismiss();
            mDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "dismiss()");
    }

    private static final boolean isValid(Activity context) {
        if (context == null) {
            return false;
        }
        return !context.isFinishing();
    }

}
