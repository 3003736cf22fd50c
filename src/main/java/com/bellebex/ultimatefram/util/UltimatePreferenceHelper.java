/*
 * Reads and writes values in a private SharedPreferences file, choosing each value's type from the
 * first character of its key. Both get and editPreference open the file through getPreferences,
 * which first runs the application init check and then asks the application instance for the file.
 * The type character stays part of the stored key, so reads must use the same prefixed keys as
 * writes.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellebex.ultimatefram.app.UltimateApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *********************
 * Preference 助手
 *********************
 */
public class UltimatePreferenceHelper {
    /**
     * Lazily created by getInstance; the static methods only pass it to the init check.
     */
    private static UltimatePreferenceHelper instance;
    public static final String APP_INFO = "app_info";

    private UltimatePreferenceHelper() {
    }

    public static UltimatePreferenceHelper getInstance() {
        return instance == null ? (instance = new UltimatePreferenceHelper()) : instance;
    }

    /**
     * 找出SharedPreferences中键和类型所对应的所有实体
     *
     * @param filename preferences 名
     * @param keytypes key和key对应的类型变量, 例如:{s}key,{i}key
     * @return
     */
    public static Map<String, Object> get(String filename, String... keytypes) {
        // For example, get("app_info", "sName", "iAge") maps "sName" to the stored string or ""
        // and "iAge" to the stored int or 0. Keys with any other first character are skipped, and
        // an empty key throws StringIndexOutOfBoundsException.
        SharedPreferences preferences = getPreferences(filename);
        // LinkedHashMap keeps the argument order; a repeated key keeps a single entry.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (String key : keytypes) {
            switch (key.charAt(0)) {
                case 's':
                    map.put(key, preferences.getString(key, ""));
                    break;
                case 'i':
                    map.put(key, preferences.getInt(key, 0));
                    break;
                case 'b':
                    map.put(key, preferences.getBoolean(key, false));
                    break;
                case 'l':
                    map.put(key, preferences.getLong(key, 0));
                    break;
                default:
                    break;
            }
        }
        return map;
    }

    /**
     * 把实体对应的参数放入SharedPreferences中
     *
     * @param filename preferences 名
     * @param keytypes key和key对应的类型变量, 例如:{s}key,{i}key
     * @param values   实体中参数对应的变量
     * @return void
     */
    public static void editPreference(String filename, String[] keytypes, Object[] values) {
        // values must run parallel to keytypes and be non-null at each used index; each value goes
        // through toString and is parsed into the type named by its key.
        SharedPreferences.Editor mEditor = getEditor(filename);
        for (int i = 0; i < keytypes.length; i++) {
            switch (keytypes[i].charAt(0)) {
                case 's':
                    mEditor.putString(keytypes[i], values[i].toString());
                    break;
                case 'i':
                    // A non-numeric string such as "abc" throws NumberFormatException before apply
                    // runs, so none of the edits are saved.
                    mEditor.putInt(keytypes[i], Integer.valueOf(values[i].toString()));
                    break;
                case 'b':
                    // Any text other than "true", ignoring case, stores false.
                    mEditor.putBoolean(keytypes[i], Boolean.valueOf(values[i].toString()));
                    break;
                case 'l':
                    mEditor.putLong(keytypes[i], Long.valueOf(values[i].toString()));
                    break;
                default:
                    break;
            }
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        mEditor.apply();
    }

    private static SharedPreferences getPreferences(String filename) {
        // Throws if the application instance is not yet set.
        UltimateUtils.isInitInApp(instance);
        return UltimateApplication.getAppInstance().getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(String filename) {
        return getPreferences(filename).edit();
    }

}
