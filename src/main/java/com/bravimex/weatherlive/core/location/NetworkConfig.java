/*
 * Holds four network settings, a token, an authority and two uuid values, in an in-memory map
 * behind one shared instance. It moves them to and from a private SharedPreferences file named
 * network_configuration. setContext must run before loadConfig or saveConfig. Both of those read
 * the context through a weak reference and return without doing anything once it has been
 * collected. loadConfig replaces the whole map, so setter changes not yet saved are dropped, and
 * setters reach storage only when saveConfig runs.
 */
package com.bravimex.weatherlive.core.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NetworkConfig {
    /**
     * Empty until loadConfig or a setter fills it, so a getter returns null for any key not yet
     * put.
     */
    private Map<String, String> settings;

    private WeakReference<Context> contextRef;

    /**
     * Each key names both a map entry and a stored preference, so saveConfig writes under the same
     * names that loadConfig reads.
     */
    private final static String KEY_TOKEN = "key_token";

    private final static String KEY_AUTHORITY = "key_authority";

    private final static String KEY_UUID_ID = "key_uuid_id";

    private final static String KEY_UUID_UU = "key_uuid_uu";

    /**
     * Lowercased once at class load, so loadConfig compares it exactly against the lowercase
     * entries below.
     */
    private static final String brand = Build.BRAND.toLowerCase();
    private static final String[] specialBrands = {
            "sugar",
            "soap"
    };
    /**
     * The instance is built when getInstance first touches this holder, and class initialization
     * makes that happen once.
     */
    private static class InstanceHolder {
        private static NetworkConfig INSTANCE = new NetworkConfig();
    }

    public static NetworkConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private NetworkConfig() {
        settings = new HashMap<String, String>();
    }

    public String getAuthority() {
        return settings.get(KEY_AUTHORITY);
    }

    public String getToken() {
        return settings.get(KEY_TOKEN);
    }
    public String getUuidId() {
        return settings.get(KEY_UUID_ID);
    }

    public String getUuidUu() {
        return settings.get(KEY_UUID_UU);
    }

    public void setContext(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    public void loadConfig () {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("network_configuration", Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, "");
        boolean isSpecial = false;
        for (String specialBrand : specialBrands) {
            if (specialBrand.equals(brand)) {
                isSpecial = true;
                break;
            }
        }
        // With no stored authority, a brand equal to a listed entry gets the secondary default and
        // any other brand gets the primary one; a stored value wins over both.
        String defaultAuthority = isSpecial ? "forecast-secondary.example" : "forecast-primary.example";
        String authority = prefs.getString(KEY_AUTHORITY, defaultAuthority);
        // Cleared first so the map ends up holding exactly the four values just read.
        settings.clear();
        settings.put(KEY_TOKEN, token);
        settings.put(KEY_AUTHORITY, authority);
        String uuidUu = prefs.getString(KEY_UUID_UU, "");
        String uuidId = prefs.getString(KEY_UUID_ID, "");
        settings.put(KEY_UUID_UU, uuidUu);
        settings.put(KEY_UUID_ID, uuidId);
    }

    public void saveConfig () {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        String token = settings.get(KEY_TOKEN);
        String authority = settings.get(KEY_AUTHORITY);
        String uuidUu = settings.get(KEY_UUID_UU);
        String uuidId = settings.get(KEY_UUID_ID);
        SharedPreferences prefs = context.getSharedPreferences("network_configuration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TOKEN, token);
        editor.putString(KEY_AUTHORITY, authority);
        editor.putString(KEY_UUID_UU, uuidUu);
        editor.putString(KEY_UUID_ID, uuidId);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting success or failure.
        editor.apply();
    }

    public void setAuthority(String authority) {
        settings.put(KEY_AUTHORITY, authority);
    }

    public void setToken(String token) {
        settings.put(KEY_TOKEN, token);
    }

    public void setUuidId(String uuidId) {
        settings.put(KEY_UUID_ID, uuidId);
    }

    public void setUuidUu(String uuidUu) {
        settings.put(KEY_UUID_UU, uuidUu);
    }

}
