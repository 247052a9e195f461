/*
 * Reads and writes the app's ad settings in the default SharedPreferences, and turns an ad source
 * string into a list of AdConfig entries. saveConfig copies remote config values into preferences
 * under the same keys and defaults that the getters use when reading, so reads before any save
 * still return sensible values. The luck-ad URL and text have their own setter and getter pairs,
 * read later by LuckAdView.
 */
package com.bravimex.weatherlive.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravimex.weatherlive.config.NWConfigsData;

import java.util.ArrayList;

public class AdPrefs {
    /**
     * The stored value is in milliseconds, as saveConfig writes it; 14400000 is 4 × 3600 × 1000.
     */
    public static long getAutoUpdateDuration(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // defaults to 4 hours
        return preferences.getLong("preference_key_auto_update_dur", 14400000L);
    }

    /**
     * Splits on commas, trims each entry, then splits it on colons. Only entries with exactly two
     * non-empty parts whose type equals AdMobNativeAdvanced, ignoring case, become AdConfig
     * objects; all other entries are dropped without error. For example, "admobnativeadvanced:abc,
     * Other:x, bad" yields one AdConfig with unit id "abc". A unit id that itself contains a colon
     * gives three parts and is dropped. A null source gives an empty list.
     */
    public static ArrayList<AdConfig> parseAdList(Context context, String src) {
        ArrayList<AdConfig> adList = new ArrayList<>();
        if (src != null) {
            String[] adSources = src.split(",");
            if (adSources != null && adSources.length > 0) {
                for (String adSrc : adSources) {
                    String[] adInfo = adSrc.trim().split(":");
                    if (adInfo != null && adInfo.length == 2) {
                        String type = adInfo[0];
                        String unitId = adInfo[1];
                        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(unitId)) {
                            if (AdType.AdMobNativeAdvanced.toString().equalsIgnoreCase(type)) {
                                adList.add(new AdConfig(AdType.AdMobNativeAdvanced, unitId));
                            }
                        }
                    }
                }
            }
        }
        return adList;
    }

    /**
     * Defaults to true when nothing was saved, which matches the fallback saveConfig uses when the
     * config has no shake value.
     */
    public static boolean isAdShake(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("preference_key_ad_shake", true);
    }

    /**
     * Returns null until setLuckAdUrl has stored a value; LuckAdView passes this to LuckAdActivity
     * on click.
     */
    public static String getLuckAdUrl(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("preference_key_luckadurl", null);
    }

    public static void setLuckAdUrl(Context context, String url){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // apply writes asynchronously, but later reads in the same process see the new value at
        // once.
        editor.putString("preference_key_luckadurl", url);
        editor.apply();
    }

    /**
     * Returns null until setLuckAdText runs; LuckAdView.bind shows it as the badge label and
     * measures its width.
     */
    public static String getLuckAdText(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("preference_key_luckadtext", null);
    }

    public static void setLuckAdText(Context context, String text){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("preference_key_luckadtext", text);
        editor.apply();
    }

    /**
     * A null config leaves every preference untouched. Each missing field falls back on its own:
     * shake becomes true, fast show becomes false, and the duration becomes 4 hours. A config
     * value of 2 hours is stored as 2 × 3600 × 1000 = 7,200,000 ms. The long literals keep the
     * product in long arithmetic.
     */
    public static void saveConfig(Context context, NWConfigsData config) {
        if(config != null){
            boolean isAdShake = (config.getAdShake() != null) ? config.getAdShake().isValue() : true;
            boolean isAdFastShow = (config.getAdFastShow() != null) ? config.getAdFastShow().isValue() : false;
            // configured in hours, stored in milliseconds
            long autoUpdateDur = (config.getAutoUpdateDur() != null) ? config.getAutoUpdateDur().getValue() * 3600L * 1000L : 14400000L;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("preference_key_ad_shake", isAdShake);
            editor.putBoolean("preference_key_ad_fast_show", isAdFastShow);
            editor.putLong("preference_key_auto_update_dur", autoUpdateDur);
            editor.apply();
        }
    }
}
