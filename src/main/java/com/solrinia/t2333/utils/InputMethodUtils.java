/*
 * Only the window token of view matters, so any view in the same window closes the keyboard; flags
 * of 0 hide it however it was opened.
 */
package com.solrinia.t2333.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

    /**
     * Closes the soft keyboard shown for view's window.
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
