package app.netconfig;

import org.json.JSONObject;

/**
 * Looks up the country of this device's address: url gives {"url": <lookup address>}, and a GET of that
 * address answers the country code as plain text.
 */
public class CountryLookupTask extends BaseHttpTask {
    private final String url;

    public CountryLookupTask(String url, Callback callback) {
        super(callback);
        this.url = url;
    }

    @Override
    protected String fetch() throws Exception {
        // If the first answer is not 200, get gives "", JSONObject rejects it and fetch throws, so
        // the callback gets "".
        String lookupUrl = new JSONObject(get(url)).getString("url");
        // After this call, status holds the code of this second GET. trim drops the spaces or line
        // ends around the code.
        return get(lookupUrl).trim();
    }
}
