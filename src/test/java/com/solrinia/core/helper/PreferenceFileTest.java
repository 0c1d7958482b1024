/*
 * Checks that AppPreference entries return their declared defaults in a fresh Robolectric
 * application. It then checks that values put through them can be read back through a separately
 * created PreferenceFile using the same file name and keys. The name and key strings used here
 * must match the ones behind AppPreference.
 */
package com.solrinia.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrinia.core.BaseInfoManager;
import com.solrinia.t2333.application.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceFileTest {

    @Test
    public void valuesPersistWithDefaultsWhenAbsent() {
        BaseInfoManager.init(RuntimeEnvironment.getApplication());
        assertEquals("", AppPreference.TOKEN.get());
        assertEquals(0L, (long) AppPreference.QUIT_APP_TIME.get());
        // Never written here, so only its default is checked.
        assertFalse(AppPreference.SHOW_WORK_SAFE.get());
        assertTrue(AppPreference.REMIND_SHARE_UPLOADED.get());

        AppPreference.TOKEN.put("abc");
        AppPreference.QUIT_APP_TIME.put(1234L);
        AppPreference.REMIND_SHARE_UPLOADED.put(false);

        // another instance over the same file sees the stored values
        PreferenceFile file = PreferenceFile.newInstance("t2333_shared_pref");
        // Each default passed here is the opposite of the stored value, so a lost write would fail
        // the assertion.
        assertEquals("abc", file.value("access_token", "").get());
        assertEquals(1234L, (long) file.value("quit_app_time", 0L).get());
        assertFalse(file.value("remind_share_uploaded", true).get());
    }
}
