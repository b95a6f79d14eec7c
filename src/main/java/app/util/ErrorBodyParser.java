/*
 * Reads a Retrofit response's error body and parses it as JSON, catching and ignoring read, parse
 * and null-pointer failures.
 */
package app.util;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public abstract class ErrorBodyParser {

    public static void logErrorBody(final Response response) {
        try {
            final ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                // string() reads the whole body, which can then not be read again.
                new JSONObject(errorBody.string()).toString();
            }
        } catch (final JSONException | IOException | NullPointerException ex) {
            // A missing or unparseable error body is ignored
        }
    }
}
