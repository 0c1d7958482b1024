/*
 * Sets a view's visibility only when the view exists and the value would change.
 */
package com.solrinia.core.utils;

import android.view.View;

public class ViewUtils {

    /**
     * Does nothing for a null view or an unchanged visibility.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
