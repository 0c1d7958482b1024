/*
 * The back listener takes over Back entirely: when one is set, the dialog stays open unless the
 * listener closes it; with none, Back cancels the dialog as usual.
 */
package com.solrinia.t2333.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.solrinia.t2333.R;

/**
 * A dialog in the custom_dialog style whose Back key goes to its back listener, which decides
 * whether to close it.
 */
public class CDialog extends Dialog {

    /**
     * Null means the default Back behaviour.
     */
    private PDialogBackListener mBackListener;

    public interface PDialogBackListener {
        void onPBackPressed(DialogInterface dialog);
    }

    public CDialog(Activity activity) {
        super(activity, R.style.custom_dialog);
    }

    public void setBackListener(PDialogBackListener listener) {
        mBackListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (mBackListener != null) {
            mBackListener.onPBackPressed(this);
        } else {
            super.onBackPressed();
        }
    }
}
