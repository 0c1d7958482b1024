/*
 * Shows LoadingDialog from a live activity and from one already finishing, destroys the first,
 * then shows it from a new activity. The dialog returned must be showing and be built on the new
 * activity.
 */
package com.solrinia.t2333.widget;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The loading dialog shows in the Activity that asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void aFinishingScreenLeavesNoDialogForTheNextScreen() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        LoadingDialog.show(first.get());
        Activity closing = Robolectric.buildActivity(Activity.class).setup().get();
        closing.finish();
        LoadingDialog.show(closing);
        first.pause().stop().destroy();

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        CDialog dialog = LoadingDialog.show(next);
        assertTrue(dialog.isShowing());
        // The dialog's context is a theme wrapper, and getBaseContext gives the activity inside
        // it.
        assertSame(next, ((ContextThemeWrapper) dialog.getContext()).getBaseContext());
        LoadingDialog.dismiss();
    }
}
