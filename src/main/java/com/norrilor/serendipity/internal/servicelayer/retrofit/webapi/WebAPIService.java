package com.norrilor.serendipity.internal.servicelayer.retrofit.webapi;

import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAnalytics;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAudiences;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestRegistration;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestServiceLayer;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestSessions;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseClientPoi;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponsePOI;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseDefaultSocioeconomic;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseLinkedAudiences;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseProfiles;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseRegistration;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseSocioeconomic;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseTcf;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The SDK's back end. Calls after authentication carry the token in the Authorization header.
 */
public interface WebAPIService {
    @POST("v1/framework/register")
    Call<ResponseRegistration> register(@Body RequestRegistration request);

    @POST("v1/framework/authenticate")
    Call<ResponseAuthentication> auth(@Body RequestAuthentication request);

    @GET("v1/tcf/{client_id}")
    Call<ResponseTcf> getTcfDefaults(@Path("client_id") String clientId);

    @GET("v1/socioeconomic/default")
    Call<ResponseDefaultSocioeconomic> getDefaultAcorn();

    @GET("v1/socioeconomic")
    Call<ResponseSocioeconomic> getSocioeconomicCodes(@Header("Authorization") String token, @Query("client_id") String clientId,
                                                      @Query("page") int page, @Query("result_set") String resultSet,
                                                      @Query("tile_ids") List<String> tileIds);

    @GET("v1/profiles")
    Call<ResponseProfiles> getProfiles(@Header("Authorization") String token, @Query("client_id") String clientId,
                                       @Query("framework_id") String frameworkId, @Query("cvcql_version") String cvcqlVersion);

    @GET("v1/audiences/linked")
    Call<ResponseLinkedAudiences> getLinkedAudiences(@Header("Authorization") String token, @Query("client_id") String clientId,
                                                     @Query("framework_id") String frameworkId, @Query("application_id") String applicationId,
                                                     @Query("hashes") List<String> hashes);

    @POST("v1/audiences")
    Call<Void> sendAudiences(@Header("Authorization") String token, @Body RequestAudiences request);

    @POST("v1/analytics")
    Call<Void> sendFrameworkAnalytics(@Header("Authorization") String token, @Body RequestAnalytics request);

    @POST("v1/sessions")
    Call<Void> sendSessions(@Header("Authorization") String token, @Body RequestSessions request);

    @POST("v1/service/{category}/{message}")
    Call<Void> post2ServiceLayer(@Header("Authorization") String token, @Body RequestServiceLayer request,
                                 @Path("category") String category, @Path("message") String message);

    @GET("v1/pois")
    Call<ResponsePOI> getPois(@Header("Authorization") String token, @Query("client_id") String clientId,
                              @Query("latitude") double latitude, @Query("longitude") double longitude);

    @GET("v1/pois/client/{set_id}")
    Call<ResponseClientPoi> getClientPois(@Header("Authorization") String token, @Query("client_id") String clientId,
                                          @Path("set_id") String setId, @Query("tile_ids") List<String> tileIds);
}
