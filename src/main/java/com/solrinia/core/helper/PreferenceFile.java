/*
 * Describes typed keys in one SharedPreferences file. value() binds a key to a default, and the
 * returned SharedPreference reads and writes that key, choosing the getter and putter from the
 * default's class. No context is needed until get or put, which open the file each time through
 * the context from BaseInfoManager. This lets keys be declared in static fields.
 */
package com.solrinia.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrinia.core.BaseInfoManager;

/**
 * One SharedPreferences file. Values are declared with their defaults, possibly before
 * BaseInfoManager is initialised; the file itself is opened on each get or put.
 */
public class PreferenceFile {

    private final String mFileName;

    public static PreferenceFile newInstance(String fileName) {
        return new PreferenceFile(fileName);
    }

    private PreferenceFile(String fileName) {
        mFileName = fileName;
    }

    /**
     * The class of defaultValue (String, Long, Boolean, Integer or Float) decides how the value is
     * stored.
     */
    public <T> SharedPreference<T> value(String key, T defaultValue) {
        // For example, value("count", 0) gives an Integer key read with getInt, and value("count",
        // 0L) gives a Long one. Anything other than the four boxed types, a null default included,
        // goes through the String calls.
        return new SharedPreference<T>(this, key, defaultValue);
    }

    private SharedPreferences getSharedPreferences() {
        // MODE_PRIVATE keeps the file readable by this app only. This call requires
        // BaseInfoManager.init to have set the context.
        return BaseInfoManager.getInstance().getContext().getSharedPreferences(mFileName, Context.MODE_PRIVATE);
    }

    public static class SharedPreference<T> {

        private final PreferenceFile mFile;

        private final String mKey;

        /**
         * Fixes the stored type for the life of the object, so get and put always use the same
         * branch.
         */
        private final T mDefaultValue;

        private SharedPreference(PreferenceFile file, String key, T defaultValue) {
            mFile = file;
            mKey = key;
            mDefaultValue = defaultValue;
        }

        /**
         * Returns the default value when the key is absent.
         */
        @SuppressWarnings("unchecked")
        public T get() {
            SharedPreferences sp = mFile.getSharedPreferences();
            Object value;
            if (mDefaultValue instanceof Long) {
                value = sp.getLong(mKey, (Long) mDefaultValue);
            } else if (mDefaultValue instanceof Boolean) {
                value = sp.getBoolean(mKey, (Boolean) mDefaultValue);
            } else if (mDefaultValue instanceof Integer) {
                value = sp.getInt(mKey, (Integer) mDefaultValue);
            } else if (mDefaultValue instanceof Float) {
                value = sp.getFloat(mKey, (Float) mDefaultValue);
            } else {
                // getString with a null default returns null for an absent key.
                value = sp.getString(mKey, (String) mDefaultValue);
            }
            // The cast is unchecked, but the branch above was chosen by the default's class, so it
            // fits when T is the default's type.
            return (T) value;
        }

        public void put(T value) {
            SharedPreferences.Editor editor = mFile.getSharedPreferences().edit();
            // put picks its branch from the default, not from value. So value must have the
            // default's class, or the cast throws ClassCastException. A null value in the Long,
            // Boolean, Integer or Float branch throws on unboxing.
            if (mDefaultValue instanceof Long) {
                editor.putLong(mKey, (Long) value);
            } else if (mDefaultValue instanceof Boolean) {
                editor.putBoolean(mKey, (Boolean) value);
            } else if (mDefaultValue instanceof Integer) {
                editor.putInt(mKey, (Integer) value);
            } else if (mDefaultValue instanceof Float) {
                editor.putFloat(mKey, (Float) value);
            } else {
                editor.putString(mKey, (String) value);
            }
            // apply updates the in-memory copy at once, so the next get sees the value. It writes
            // to disk in the background and reports no failure.
            editor.apply();
        }
    }
}
