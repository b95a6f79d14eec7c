package com.renvolia.framework.model.okhttp3;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Credentials;
import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shared settings: an encrypted JSON object whose values are read by key, with the
 * certificate pinning configs in its "pinningConfigs" array.
 */
public class SharedSettingsFeed extends EncryptedFeed {

    private static final String TAG = "SharedSettingsFeed";

    private JSONObject settings = new JSONObject();
    private ArrayList<PinningConfigItem> pinningConfigs = new ArrayList<>();

    /**
     * Seconds the server's clock is ahead of the device's, from the Date header of the last
     * response; the pinning configs judge expiry by it.
     */
    private int serverOffset = 0;

    public void setHTTPAuthorization(String username, String password) {
        replaceHeader("Authorization", Credentials.basic(username, password));
    }

    /**
     * Same source order as the stations and config feeds: the network if asked, then the cache,
     * then the bundled resource.
     *
     * @return whether one of the sources loaded
     */
    public boolean load(Context context, String url, int resourceId, boolean loadFromNetwork) {
        Log.d(TAG, "load (" + url + ")");
        this.context = context;
        setUpdateInterval(-1);
        setMaxLoadErrors(1);
        setCache(context, true);
        setUrl(url);
        return (loadFromNetwork && load()) || loadFromCache() || loadFromResourceSingleThread(context, resourceId);
    }

    @Override
    public void handleHeaders(Headers headers) {
        Date date = headers.getDate("Date");
        if (date != null) {
            serverOffset = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
        }
    }

    @Override
    public void parseDecryptedData(InputStream is) {
        try {
            JSONObject o = new JSONObject(getTextFromStream(is));
            ArrayList<PinningConfigItem> configs = new ArrayList<>();
            JSONArray ja = o.optJSONArray("pinningConfigs");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    configs.add(new PinningConfigItem(ja.getJSONObject(i), serverOffset));
                }
            }
            settings = o;
            pinningConfigs = configs;
        } catch (JSONException e) {
            Log.e(TAG, "parseDecryptedData: " + e.getMessage());
        }
    }

    /**
     * Null when the settings hold no such key.
     */
    public String getValue(String key) {
        return settings.optString(key, null);
    }

    public ArrayList<PinningConfigItem> getPinningConfigs() {
        return pinningConfigs;
    }
}
