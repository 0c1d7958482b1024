/*
 * Holds a preference file chosen by name: initPreferenceFile logs the name, replaces the static
 * file with a new one for that name, then calls init, whose body is empty.
 */
package com.solrinia.t2333.application;

import com.solrinia.core.helper.PreferenceFile;
import com.solrinia.core.utils.LogUtils;

public class UserPreference {

    private static PreferenceFile sPreferenceFile;
    private static final String TAG = UserPreference.class.getSimpleName();

    public static void initPreferenceFile(String fileName) {
        LogUtils.d(TAG, "initPreferenceFile fileName: %s", fileName);
        sPreferenceFile = PreferenceFile.newInstance(fileName);

        init();
    }

    private static void init() {

    }
}
