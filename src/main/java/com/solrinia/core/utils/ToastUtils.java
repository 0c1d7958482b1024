/*
 * Shows a short toast from a string resource through BaseInfoManager's context, so no activity is
 * needed.
 */
package com.solrinia.core.utils;

import android.widget.Toast;

import com.solrinia.core.BaseInfoManager;

public class ToastUtils {

    /**
     * Call on the main thread.
     */
    public static void showToast(int resId) {
        Toast.makeText(BaseInfoManager.getInstance().getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
