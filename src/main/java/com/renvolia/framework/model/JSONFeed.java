/*
 * Reads the response stream as text, closes it, then parses it as a JSON object, or as an array if
 * that fails; the typed overloads are empty, so subclasses override them to use the result.
 */
package com.renvolia.framework.model;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class JSONFeed extends Feed {

    @Override
    protected void setContentType(HttpRequest pRequest) {
        pRequest.setHeader("Accept", "application/json");
        pRequest.setHeader("Content-type", "application/json");
    }

    @Override
    public void parseData(InputStream pData) {
        String jsonString = getTextFromStream(pData);
        try { pData.close(); } catch (IOException e) {}

        // A null text skips parsing and sends no notification.
        if (jsonString != null) {
            try {
                parseData(new JSONObject(jsonString));
            } catch (JSONException e) {
                try {
                    parseData(new JSONArray(jsonString));
                } catch (JSONException e2) {
                    // Both parses failed: observers get the array error first, then the object
                    // error.
                    setChanged();
                    notifyObservers(e2);
                    setChanged();
                    notifyObservers(e);
                }
            }
        }
    }

    public void parseData(JSONArray pData) {

    }

    public void parseData(JSONObject pData) {

    }

}
