/*
 * Declares the app-wide settings as typed entries in one shared preference file, each built from a
 * storage key and the default value it yields when nothing has been stored. The file handle is
 * created once when the class loads, and every entry below is bound to it, so all of them read and
 * write the same file.
 */
package com.solrinia.t2333.application;

import com.solrinia.core.helper.PreferenceFile;

public class AppPreference {

    private static final String SHARED_PREFERENCE_NAME = "t2333_shared_pref";
    static PreferenceFile sPreferenceFile = PreferenceFile.newInstance(SHARED_PREFERENCE_NAME);

    public static PreferenceFile.SharedPreference<String> USER_ID = sPreferenceFile.value("user_id", "");
    public static PreferenceFile.SharedPreference<String> TOKEN = sPreferenceFile.value("access_token", "");
    public static PreferenceFile.SharedPreference<String> LOGINED_DEVICE_NAME = sPreferenceFile.value("device", "");
    public static PreferenceFile.SharedPreference<String> PUSH_REG_ID = sPreferenceFile.value("push_reg_id", "");
    public static PreferenceFile.SharedPreference<Long> QUIT_APP_TIME = sPreferenceFile.value("quit_app_time", 0l);
    public static PreferenceFile.SharedPreference<Boolean> SHOW_WORK_SAFE = sPreferenceFile.value("work_not_seem",
            false);
    public static PreferenceFile.SharedPreference<Boolean> PLAY_GIF_3G = sPreferenceFile.value(
            "play_git_3g_4g", false);
    public static PreferenceFile.SharedPreference<Boolean> REMIND_SHARE_UPLOADED = sPreferenceFile.value("remind_share_uploaded", true);
}
