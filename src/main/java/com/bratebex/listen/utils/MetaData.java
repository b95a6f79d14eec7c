/*
 * Turns three kinds of stream metadata text into string maps with fixed keys such as streamTitle,
 * streamUrl, eventId and oblenoContext. parseMetaData reads semicolon-separated key='value' items
 * and Base64 fields inside an adwData title. parseChromecastMetaData reads the last entry of a
 * JSON metadata-list, and parseHLSMetaData takes a URL from a WXXX string. The methods share no
 * state. On failure parseMetaData returns what it had parsed so far, while the other two return
 * null.
 */
package com.bratebex.listen.utils;

import android.util.Base64;
import android.util.Log;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetaData {


    /**
     * Items are handled left to right and put() overwrites, so when two items yield the same key
     * the later one wins. Null input gives an empty map, never null.
     */
    public static HashMap<String,String> parseMetaData(String metaData) {
        HashMap<String,String> metaDataParsed = new HashMap<>();
        try
        {
            if (metaData==null)
                return metaDataParsed;

            String[] metaDataItems = metaData.split(";");
            for (int i=0; i<metaDataItems.length; i++)
            {
                if (metaDataItems[i].startsWith("StreamTitle='"))
                {
                    // The value lies between the first and last single quote: StreamTitle='Artist
                    // - Song' gives Artist - Song. An item with only one quote, as when a value
                    // held a ';', makes substring throw, and the outer catch returns the map so
                    // far.
                    String streamTitle = metaDataItems[i].substring(metaDataItems[i].indexOf('\'' , 0)+1, metaDataItems[i].lastIndexOf('\'', metaDataItems[i].length() - 1));
                    // The raw title, adwData prefix included, is stored before decoding, so it
                    // survives a decoding failure below.
                    metaDataParsed.put("streamTitle", streamTitle);

                    try {
                        if (streamTitle.startsWith("adwData=")) {
                            streamTitle = streamTitle.replace("adwData=", "");
                            String[] streamTitleParts = streamTitle.split(",");

                            for (String streamTitlePart : streamTitleParts) {
                                byte[] data = Base64.decode(streamTitlePart, Base64.DEFAULT);
                                String streamTitleFullDecoded = new String(data, "UTF-8");
                                String[] streamTitleDecodedParts = streamTitleFullDecoded.split("=");
                                // Each decoded field must be exactly name=value; a value holding
                                // '=' gives more parts and the field is skipped.
                                if (streamTitleDecodedParts.length == 2) {
                                    if (streamTitleDecodedParts[0].equals("duration"))
                                        metaDataParsed.put("durationMilliseconds", streamTitleDecodedParts[1]);
                                    else if (streamTitleDecodedParts[0].equals("ctx"))
                                        metaDataParsed.put("oblenoContext", streamTitleDecodedParts[1]);
                                }
                                // Runs for every field that decodes, matching or not, so an
                                // adwData title marks the map midroll unless its first field fails
                                // Base64 decoding.
                                metaDataParsed.put("insertionType", "midroll");
                            }

                        }
                    }
                    catch (Exception e) {
                        // Invalid Base64 lands here; fields decoded before it stay in the map, and
                        // the outer loop goes on with the next item.
                        Log.e( "MET", "Exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                else if (metaDataItems[i].startsWith("StreamUrl='") || metaDataItems[i].startsWith("url='"))
                {
                    String streamUrl = metaDataItems[i].substring(metaDataItems[i].indexOf('\'' , 0)+1, metaDataItems[i].lastIndexOf('\'', metaDataItems[i].length() - 1));
                    // Absolute URLs are kept whole; any other value is read as an &-separated
                    // string whose Time= part is taken.
                    if (streamUrl.startsWith("http"))
                    {
                        metaDataParsed.put("streamUrl", streamUrl);

                        try
                        {
                            // A URISyntaxException, or a null path from an opaque URI, ends in the
                            // catch below and leaves streamUrl set without eventId.
                            URI test = new URI(streamUrl);
                            String path = test.getPath();

                            String[] parts = path.split("/");
                            String eventId = parts[parts.length-1];

                            metaDataParsed.put("eventId", eventId);
                        }
                        catch (Exception e)
                        {
                            // cannot parse url, do not take eventId
                        }
                    }
                    else
                    {
                        String[] tempParts = streamUrl.split("&");

                        for (int j=0;j<tempParts.length;j++)
                        {
                            if (tempParts[j].startsWith("Time="))
                            {
                                String time = new String(tempParts[j]);
                                // Time=1234&Type=x gives 1234; the text after the first '=' is
                                // kept, and a later Time= part overwrites an earlier one.
                                time = time.substring(time.indexOf('=', 0) + 1);
                                metaDataParsed.put("time", time);
                            }
                        }
                    }

                }
                else if (metaDataItems[i].startsWith("durationMilliseconds='"))
                {
                    String durationMilliseconds = metaDataItems[i].substring(metaDataItems[i].indexOf('\'' , 0)+1, metaDataItems[i].lastIndexOf('\'', metaDataItems[i].length() - 1));
                    metaDataParsed.put("durationMilliseconds", durationMilliseconds);
                }
                else if (metaDataItems[i].startsWith("insertionType='"))
                {
                    String insertionType = metaDataItems[i].substring(metaDataItems[i].indexOf('\'' , 0)+1, metaDataItems[i].lastIndexOf('\'', metaDataItems[i].length() - 1));
                    metaDataParsed.put("insertionType", insertionType);
                }
                else if (metaDataItems[i].startsWith("metadata='")) {
                    // The same metadata='...' item goes to "oblenoContext" or to
                    // "bonusSongMetadata" depending on whether it mentions oblenoContext.
                    if (metaDataItems[i].contains("oblenoContext")) {
                        String oblenoContext = metaDataItems[i].substring(metaDataItems[i].indexOf('\'', 0) + 1, metaDataItems[i].lastIndexOf('\'', metaDataItems[i].length() - 1));
                        Log.d("IMD", "oblenoContext: " + oblenoContext);
                        metaDataParsed.put("oblenoContext", oblenoContext);
                    }
                    else {
                        String bonusSongMetadata = metaDataItems[i].substring(metaDataItems[i].indexOf('\'', 0) + 1, metaDataItems[i].lastIndexOf('\'', metaDataItems[i].length() - 1));
                        metaDataParsed.put("bonusSongMetadata", bonusSongMetadata);
                    }
                }
                else if (metaDataItems[i].startsWith("oblenoContext='"))
                {
                    String oblenoContext = metaDataItems[i].substring(metaDataItems[i].indexOf('\'' , 0)+1, metaDataItems[i].lastIndexOf('\'', metaDataItems[i].length() - 1));
                    metaDataParsed.put("oblenoContext", oblenoContext);
                }
                else if (metaDataItems[i].startsWith("bonusSongMetadata='"))
                {
                    String bonusSongMetadata = metaDataItems[i].substring(metaDataItems[i].indexOf('\'' , 0)+1, metaDataItems[i].lastIndexOf('\'', metaDataItems[i].length() - 1));
                    metaDataParsed.put("bonusSongMetadata", bonusSongMetadata);
                }
                else if (metaDataItems[i].startsWith("adId='"))
                {
                    String adId = metaDataItems[i].substring(metaDataItems[i].indexOf('\'' , 0)+1, metaDataItems[i].lastIndexOf('\'', metaDataItems[i].length() - 1));
                    metaDataParsed.put("adId", adId);
                }
            }

            return metaDataParsed;
        }
        catch (Exception e)
        {
            // Entries from items before the failing one are returned; items after it are never
            // read.
            return metaDataParsed;
        }
    }

    /**
     * Returns null for null input and on any failure, including an empty metadata-list, where
     * index -1 throws, or a missing key.
     */
    public static HashMap<String,String> parseChromecastMetaData(String metaData) {
        if (metaData==null)
            return null;
        try
        {
            JSONObject obj = new JSONObject(metaData);
            JSONArray metadataListArray = obj.getJSONArray("metadata-list");
            JSONObject lastItem = metadataListArray.getJSONObject( metadataListArray.length()-1);

            String metadataText = lastItem.getString("metadata");

            String[] metaDataArray = metadataText.split(",");
            HashMap<String,String> metadataTextParsed = new HashMap<>();

            for (String aMetaDataArray : metaDataArray) {
                // Each comma-separated part is reduced to the text between its first and last
                // double quote: title="Song" gives Song. This runs before the key check, so any
                // part with fewer than two quotes makes substring throw and the call returns null.
                String metaDataInfoText = aMetaDataArray.substring(aMetaDataArray.indexOf('\"', 0) + 1, aMetaDataArray.lastIndexOf('\"', aMetaDataArray.length() - 1));
                // Matching is by prefix on the raw part, so a part with a leading space, as after
                // ", ", is dropped.
                if (aMetaDataArray.startsWith("url"))
                    metadataTextParsed.put("streamUrl", metaDataInfoText);
                else if (aMetaDataArray.startsWith("title"))
                    metadataTextParsed.put("streamTitle", metaDataInfoText);
            }

            return metadataTextParsed;
        }
        catch (Exception e)
        {
            Log.e( "IMD", "Exception: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for null input or on failure, an empty map when the text does not start with
     * id:WXXX, and otherwise one streamUrl entry.
     */
    public static HashMap<String,String> parseHLSMetaData(String metaData) {
        if (metaData==null)
            return null;
        try
        {
            HashMap<String,String> result = new HashMap<>();

            if (metaData.startsWith("id:WXXX"))
            {
                int idx = metaData.lastIndexOf("http");
                String value = metaData.substring(idx);
                result.put("streamUrl", value);
            }

            return result;
        }
        catch (Exception e)
        {
            Log.e( "IMD", "Exception: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

}
