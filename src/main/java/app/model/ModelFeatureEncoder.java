/*
 * Turns categorical inputs into numeric feature values for an age model and a gender model, using
 * JSON metadata loaded from the app's assets once in the constructor. getEncodings picks a model's
 * metadata and a namespace, getEncodedValue looks a key up there and falls back to the metadata's
 * missing_values entry, then to -999.0. encodeApplication first maps an application name onto a
 * key the chosen model knows, then encodes it through getEncodedValue.
 */
package app.model;

import android.content.Context;

import com.google.gson.Gson;

import app.store.FrameworkStore;
import app.tracking.DistrictResolver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModelFeatureEncoder {
    /**
     * Holds the Map<String, Double> type that Gson needs to read missing_values with its generic
     * type intact.
     */
    public final Type metricsType = new StringDoubleMapToken().getType();
    public final JSONObject ageMetadata;
    public final JSONObject genderMetadata;
    public final Context context;
    public final Gson gson;
    public final DistrictResolver profileProvider;
    public final FrameworkStore settings;

    public ModelFeatureEncoder(Context context, FrameworkStore settings) {
        this.gson = new Gson();
        this.context = context;
        this.settings = settings;
        this.profileProvider = new DistrictResolver(context, settings);

        JSONObject ageMetadata;
        try {
            // The asset is read in chunks into memory and decoded as UTF-8 before parsing, so the
            // whole file must fit in memory.
            InputStream is = context.getAssets().open("lgbm-age-model-metadata.json");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192]; // Buffer size, adjust as needed
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            String jsonString = baos.toString(StandardCharsets.UTF_8.name());
            ageMetadata = new JSONObject(jsonString);
        } catch (Exception ignored) {
            // Any failure (missing asset, read error, bad JSON) leaves an empty object, so later
            // lookups of "encodings" or "missing_values" throw JSONException instead of the
            // constructor failing.
            ageMetadata = new JSONObject();
        }
        this.ageMetadata = ageMetadata;

        JSONObject genderMetadata;
        try {
            InputStream is = context.getAssets().open("lgbm-gender-model-metadata.json");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192]; // Buffer size, adjust as needed
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            String jsonString = baos.toString(StandardCharsets.UTF_8.name());
            genderMetadata = new JSONObject(jsonString);
        } catch (Exception ignored) {
            genderMetadata = new JSONObject();
        }
        this.genderMetadata = genderMetadata;
    }

    public double getEncodedValue(
            String model,
            String namespace,
            String key) throws JSONException {
        // A key present in the namespace returns its stored encoding directly; the namespace
        // object itself must exist or a JSONException propagates.
        if (getEncodings(model, namespace).has(key)) {
            return getEncodings(model, namespace).getDouble(key);
        } else {
            // Model names other than "AGE_MODEL" and "GENDER_MODEL" fall back to the age metadata,
            // both here and in getEncodings.
            Map<String, Double> missingValues = gson.fromJson(
                    ("AGE_MODEL".equals(model) ? ageMetadata : "GENDER_MODEL".equals(model) ? genderMetadata : ageMetadata)
                            .getJSONObject("missing_values").toString(),
                    metricsType);
            if (missingValues.containsKey(namespace)) {
                Double value = missingValues.get(namespace);
                // A null or NaN default is skipped, so for example a namespace whose missing value
                // is NaN yields -999.0 instead.
                if (value != null && !value.isNaN()) {
                    return value;
                }
            }
            // Stands for "no value" whenever neither an encoding nor a usable default exists.
            return -999.0;
        }
    }

    public JSONObject getEncodings(String model, String namespace) throws JSONException {
        return ("AGE_MODEL".equals(model) ? ageMetadata : "GENDER_MODEL".equals(model) ? genderMetadata : ageMetadata)
                .getJSONObject("encodings")
                .getJSONObject(namespace);
    }

    public double encodeApplication(String model, String application) {
        String key = application;
        // The gender model only knows two applications; any other name, including null, becomes
        // "other".
        if ("GENDER_MODEL".equals(model)) {
            if ("com.bskyb.sportnews".equals(application)) {
                key = "sky_sports";
            } else if ("com.bskyb.skynews.android".equals(application)) {
                key = "sky_news";
            } else {
                key = "other";
            }
        } else {
            // For the age model an application absent from the encodings, or a lookup that throws,
            // becomes "other", so getEncodedValue then returns the "other" encoding when it
            // exists.
            try {
                if (!getEncodings(model, "derived.application").has(application)) {
                    key = "other";
                }
            } catch (JSONException e) {
                key = "other";
            }
        }

        try {
            return getEncodedValue(model, "derived.application", key);
        } catch (JSONException e) {
            // Returns the same -999 marker as getEncodedValue when the metadata or namespace is
            // missing.
            return -999;
        }
    }
}
