/*
 * Checks that the app's resources load under Robolectric: the app name string resolves, and the
 * operation view layout inflates with its praise button typed as an ImageButton.
 */
package com.solrinia.t2333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() {
        assertEquals("2333", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // Inflating with a null parent is enough here, since only the type of a view in the tree
        // is checked.
        assertTrue(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.view_operation, null)
                .findViewById(R.id.item_home_btnpraise) instanceof ImageButton);
    }
}
