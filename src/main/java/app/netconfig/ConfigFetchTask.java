package app.netconfig;

import android.content.Context;

/** Downloads the config file of a country: baseUrl + "/config/" + countryCode + ".json". */
public class ConfigFetchTask extends BaseHttpTask {
    private final String url;

    public ConfigFetchTask(Context context, String baseUrl, String countryCode, Callback callback) {
        super(callback);
        // For example, baseUrl "B" and code "DE" give "B/config/DE.json". A trailing slash in
        // baseUrl would give a double slash.
        this.url = baseUrl + "/config/" + countryCode + ".json";
    }

    @Override
    protected String fetch() throws Exception {
        return get(url);
    }
}
