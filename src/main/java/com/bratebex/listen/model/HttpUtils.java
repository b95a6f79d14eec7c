/*
 * Sends authorized JSON PATCH, DELETE and POST requests through the shared OkHttp client from Feed
 * and reports every outcome to one listener. Each public method builds a Request and hands it to
 * sendRequest, which enqueues it and, on an OkHttp callback thread, calls onSuccess with a parsed
 * JSONObject or onFailure with a status or negative code. The listener must be set before a
 * request completes for its result to be seen.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP Utilities Class
 */
public class HttpUtils {

    /**
     * Interface that is used to notify response succeeded/failed.
     */
    public interface ResponseListener {
        /**
         * Receives an empty JSONObject when the body is not valid JSON, for example an empty 204
         * body.
         */
        void onSuccess(String url, JSONObject response);
        /**
         * code is the HTTP status for a non-2xx response, -1 when the call itself failed, such as
         * no network, and -2 when handling the response threw.
         */
        void onFailure(String url, String method, int code);
    }

    private static final String TAG = "HttpUtils";
    private static final String CONTENT_TYPE = "application/json";
    /**
     * Used only for POST bodies with content. Empty bodies are created with a null media type.
     */
    private static final MediaType FORM = MediaType.parse(CONTENT_TYPE);
    /**
     * One listener is shared by all requests from this instance; replacing it redirects results of
     * requests still in flight.
     */
    private ResponseListener responseListener = null;

    // Stores a pointer to the ResponseListener object
    public void setResponseListener(ResponseListener listener) {
        this.responseListener = listener;
    }

    /**
     * Sends a PATCH request to the server
     * @param url target url
     */
    public void patch(String url) {
        Log.d(TAG, "patch()");
        // URLs not starting with "http" are dropped silently, with no request and no listener
        // callback.
        if (url!=null && url.startsWith("http")) {
            Log.d(TAG, "url: " + url);
            String emptyContent = "";
            // OkHttp requires a body for PATCH, so an empty byte array is sent.
            RequestBody body = RequestBody.create(emptyContent.getBytes(), null);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", CONTENT_TYPE)
                    .addHeader("Authorization", ListenMainApplication.getInstance().getAuthorizationToken())
                    .patch(body)
                    .build();
            sendRequest(request);
        }
    }

    /**
     * Sends a DELETE request to the server
     * @param url target url
     */
    public void delete(String url) {
        Log.d(TAG, "delete()");
        // Only null is rejected here; a non-http string reaches Request.Builder.url, which throws
        // IllegalArgumentException for a URL it cannot parse.
        if (url!=null) {
            Log.d(TAG, "url: " + url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", ListenMainApplication.getInstance().getAuthorizationToken())
                    .delete()
                    .build();
            sendRequest(request);
        }
    }

    /**
     * Sends a POST request to the server
     * @param url target url
     * @param postBody body of the form as a json payload
     */
    public void post(String url, String postBody) {
        Log.d(TAG, "post()");
        if (url!=null && url.startsWith("http")) {
            Log.d(TAG, "url: " + url);
            RequestBody body;
            // A null postBody still sends a POST, with an empty body and no media type.
            if (postBody!=null) {
                Log.d(TAG, "formBody: " + postBody);
                body = RequestBody.create(postBody, FORM);
            }
            else {
                String emptyPost = "";
                body = RequestBody.create(emptyPost.getBytes(), null);
            }
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", CONTENT_TYPE)
                    .addHeader("Authorization", ListenMainApplication.getInstance().getAuthorizationToken())
                    .post(body)
                    .build();
            sendRequest(request);
        }
    }

    /**
     * Sends a POST request to the server
     * @param url target url
     */
    public void post(String url) {
        // This overload sends neither the Content-Type nor the Authorization header.
        Log.d(TAG, "post()");
        if (url!=null && url.startsWith("http")) {
            Log.d(TAG, "url: " + url);
            String emptyContent = "";
            RequestBody body = RequestBody.create(emptyContent.getBytes(), null);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            sendRequest(request);
        }
    }

    /**
     * Send the request
     * @param request network request
     */
    private void sendRequest(final Request request) {
        Log.d(TAG, "sendRequest()");
        // Every request goes through the OkHttp client from Feed, so it shares that client's
        // settings.
        OkHttpClient client = Feed.getOkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            /**
             * Notifies responseListener that the http request failed
             * @param call http request
             * @param e exception
             */
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure()");
                Log.e(TAG, "Exception: " + e.getMessage());
                if (responseListener != null) {
                    // -1 marks a transport failure where no HTTP response was received.
                    responseListener.onFailure(request.url().toString(), request.method(), -1);
                }
            }

            /**
             * Notifies responseListener that the http request succeeded
             * @param call http request
             * @param response http response
             */
            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "onResponse()");
                try {
                    if (response.isSuccessful()) {
                        Log.d(TAG, "response: " + response.toString());
                        // string() reads and closes the body, so it can be consumed only once.
                        String responseBody = response.body().string();
                        if (responseListener != null) {
                            try {
                                // An exception thrown by the listener's own onSuccess is caught by
                                // the outer catch and reported as onFailure with -2.
                                responseListener.onSuccess(request.url().toString(), new JSONObject(responseBody));
                            } catch (JSONException e) {
                                responseListener.onSuccess(request.url().toString(), new JSONObject());
                            }
                        }
                    } else {
                        Log.e(TAG, "response: " + response.toString());
                        if (responseListener != null) {
                            // Any status outside 200–299, for example 401 or 500, is passed
                            // through as the code.
                            responseListener.onFailure(request.url().toString(), request.method(), response.code());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                    e.printStackTrace();
                    if (responseListener != null) {
                        // -2 separates errors while reading or handling a response from transport
                        // failures (-1) and HTTP status codes.
                        responseListener.onFailure(request.url().toString(), request.method(), -2);
                    }
                }
            }
        });
    }

}
