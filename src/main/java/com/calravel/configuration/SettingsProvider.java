/*
 * Reads and writes the app's settings in one private SharedPreferences file through a shared
 * instance. Station id lists are stored as comma-joined strings and parsed again on each read, and
 * other values map to single keys. Writes use apply, which updates memory at once and saves to
 * disk in the background.
 */
package com.calravel.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calravel.commons.android.app.Ctx;

import java.util.ArrayList;
import java.util.List;

public class SettingsProvider {
    private static SettingsProvider instance;

    private final Context context;
    private final SharedPreferences prefs;

    private SettingsProvider(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Comparing the stored context with Ctx.get() rebuilds the instance when the context changes;
     * synchronized keeps two threads from building it at once.
     */
    public static synchronized SettingsProvider getInstance() {
        // one per application (Robolectric makes one per test)
        if (instance == null || instance.context != Ctx.get()) {
            instance = new SettingsProvider(Ctx.get());
        }
        return instance;
    }

    public List<Integer> getAllStationIds() {
        return getIds("allStationIds");
    }

    public void setAllStationIds(List<Integer> ids) {
        setIds("allStationIds", ids);
    }

    public List<Integer> getGroupStationIds() {
        return getIds("groupStationIds");
    }

    public void setGroupStationIds(List<Integer> ids) {
        setIds("groupStationIds", ids);
    }

    /**
     * Read-only here, and 0 when the key was never written.
     */
    public int getStationId() {
        return prefs.getInt("stationId", 0);
    }

    public int getSelectedStationId() {
        return prefs.getInt("selectedStationId", 0);
    }

    public void setSelectedStationId(int id) {
        prefs.edit().putInt("selectedStationId", id).apply();
    }

    public String getUserLogin() {
        return prefs.getString("userLogin", "");
    }

    public String getUserPassword() {
        return prefs.getString("userPassword", "");
    }

    public void setUser(String login, String password) {
        // Both values go in one edit, so they are saved together.
        prefs.edit().putString("userLogin", login).putString("userPassword", password).apply();
    }

    public boolean isFirstStart() {
        return prefs.getBoolean("firstStart", true);
    }

    public void setFirstStart(boolean firstStart) {
        prefs.edit().putBoolean("firstStart", firstStart).apply();
    }

    /**
     * Each call wraps the same key; the wrapper holds no value itself.
     */
    public StringPref getTutorialShownForAppVersion() {
        return new StringPref("tutorialShownForAppVersion");
    }

    private List<Integer> getIds(String key) {
        final List<Integer> ids = new ArrayList<>();
        // "3,12" gives [3, 12]; an unset key splits to a single empty string, which is skipped,
        // giving an empty list; a part that is not a number throws NumberFormatException.
        for (String id : prefs.getString(key, "").split(",")) {
            if (!id.isEmpty()) ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    private void setIds(String key, List<Integer> ids) {
        prefs.edit().putString(key, TextUtils.join(",", ids)).apply();
    }

    public class StringPref {
        private final String key;

        StringPref(String key) {
            this.key = key;
        }

        public String get() {
            // Null when the key was never set.
            return prefs.getString(key, null);
        }

        public void set(String value) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
