/*
 * Builds one Retrofit client for the web API service from stored preferences and hands it out
 * through a lazily created shared instance. The base URL, timeouts and certificate pins are fixed
 * when that first instance is built.
 */
package api;

import com.norrilor.serendipity.internal.servicelayer.retrofit.webapi.WebAPIService;

import app.store.FrameworkStore;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class ApiClientFactory
{
    /**
     * SHA-256 pins for the API host; OkHttp accepts a connection only when at least one pin
     * matches a certificate in the server's chain.
     */
    public static final String[] certificatePins = {
            "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
            "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=",
            "sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=",
            "sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=",
            "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I="
    };
    /**
     * Set by the first getInstance call and never reset here.
     */
    public static ApiClientFactory instance;
    public final WebAPIService api;

    public ApiClientFactory(FrameworkStore fs) {
        String apiHost = fs.preferences.getString("CLIENT_API", "mobile-api.example");
        // The configured API is a host reached over https, or a full base URL taken as given.
        HttpUrl apiUrl = HttpUrl.get(apiHost.contains("://") ? apiHost : "https://" + apiHost);
        // Retrofit asks converter factories in the order added, so Gson is offered each type
        // before the scalars converter. NETWORK_TIMEOUT, default 45, is applied in seconds to
        // connect, read and write alike, and callbacks run on a pool of six threads.
        Retrofit retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).addConverterFactory(ScalarsConverterFactory.create()).callbackExecutor(Executors.newFixedThreadPool(6)).baseUrl(apiUrl).client(new OkHttpClient.Builder().connectTimeout(fs.preferences.getInt("NETWORK_TIMEOUT", 45), TimeUnit.SECONDS).readTimeout(fs.preferences.getInt("NETWORK_TIMEOUT", 45), TimeUnit.SECONDS).writeTimeout(fs.preferences.getInt("NETWORK_TIMEOUT", 45), TimeUnit.SECONDS).certificatePinner(new CertificatePinner.Builder().add(apiUrl.host(), certificatePins).build()).build()).build();
        api = retrofit.create(WebAPIService.class);
    }

    public static ApiClientFactory getInstance(FrameworkStore frameworkStore){
        // Later calls return the first instance and ignore their argument, so changed preferences
        // are not picked up by them.
        if(instance == null){
            instance = new ApiClientFactory(frameworkStore);
        }

        return instance;
    }
}
