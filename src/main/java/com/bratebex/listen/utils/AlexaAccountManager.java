/*
 * Links the user's account to an Alexa skill and checks that link on later starts, reporting to an
 * optional listener. getAlexaAppToAppIntent builds a VIEW intent for either the Alexa app's
 * consent page or a web login page, and each intent carries a fresh state. The redirect that comes
 * back is stored with setLink and consumed by linkAppToApp. linkAppToApp checks the state, pulls
 * out the code and, on a worker thread, chains getOAuth2AuthorizationCode, getAmazonAccessToken
 * and enableAlexaSkill, saving the refresh token in app settings. init later swaps that saved
 * refresh token for an access token and asks checkAlexaSkill whether the skill is enabled. All of
 * this runs on one shared instance, whose client settings are read lazily from the global config
 * feed.
 */
package com.bratebex.listen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AlexaPromotionManager;
import com.bratebex.listen.model.AmazonAccessTokenItem;
import com.bratebex.listen.model.AuthCodeItem;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaAccountManager
{
    private static final String TAG = AlexaAccountManager.class.getSimpleName();

    // ######################## //
    // ######################## //
    // ### Private Variables ##### ###
    // ######################## //
    // ######################## //

    private static AlexaAccountManager instance = null;
    /**
     * Set only when the instance is first built; if the application was not available then, it
     * stays null and the config feed is never read.
     */
    private static ListenMainApplication app = null;

    /**
     * These client settings start null and are filled by initFromConfig. Every URL and request
     * body below embeds whatever they hold at call time.
     */
    private String clientId;
    private String clientSecret;
    private String redirectUri;
    private String stage;
    private String skillId;

    /**
     * Redirect received after consent; linkAppToApp reads it and clears it once the state check
     * has run.
     */
    private Uri link;
    private OnAlexaAppToAppListener listener;

    /**
     * On Android P and later, the installed Alexa app's versionCode must be strictly greater than
     * this for the app-to-app URL to be chosen.
     */
    private int REQUIRED_MINIMUM_VERSION_CODE = 866607211;

    //alexa status
    public int status;
    //0 is enabled
    public static final int SKILL_ENABLED = 0;
    //1 is disabled
    public static final int SKILL_DISABLED = 1;

    // ######################## //
    // ######################## //
    // ###### Constructor ###### ###
    // ######################## //
    // ######################## //
    protected AlexaAccountManager ()
    {
    }

    // ######################## //
    // ######################## //
    // #### Public Methods ##### ###
    // ######################## //
    // ######################## //
    public static AlexaAccountManager getInstance ()
    {
        // The first call builds the instance, caches the application and starts the skill status
        // as disabled. Later calls never reset status.
        if ( instance == null )
        {
            instance = new AlexaAccountManager ();
            app = ListenMainApplication.getInstance ();
            instance.status = SKILL_DISABLED;
        }

        // This check runs on every call, not just the first, so settings load once the config feed
        // appears. Only clientId is tested, so a feed without clientId is re-read on each call.
        if ( instance.clientId == null && app != null && app.globalConfigFeed != null )
            instance.initFromConfig ();

        return instance;
    }


    private void initFromConfig ()
    {
        Log.d ( TAG, "initFromConfig()" );

        // Each value is looked up under the base app id. The fields are written through instance,
        // which is the same object, since getInstance is the only caller.
        instance.clientId = app.globalConfigFeed.getValue ( APIManager.getBaseAppId (), "clientId" );
        instance.clientSecret = app.globalConfigFeed.getValue ( APIManager.getBaseAppId (), "clientSecret" );
        instance.skillId = app.globalConfigFeed.getValue ( APIManager.getBaseAppId (), "skillId" );
        instance.redirectUri = app.globalConfigFeed.getValue ( APIManager.getBaseAppId (), "redirectUri" );
        instance.stage = app.globalConfigFeed.getValue ( APIManager.getBaseAppId (), "stage" );
    }

    /**
     * The network calls block the caller's thread, and Android refuses network access on the main
     * thread.
     */
    public void init ()
    {
        Log.d ( TAG, "init()" );

        // Both a saved refresh token and the app's authorization token are required; otherwise the
        // method only logs.
        if ( app.settings.contains ( "alexa_refresh_token" ) && ListenMainApplication.getInstance().getAuthorizationToken() != null )
        {
            Log.d ( TAG, "Load the refresh token..." );

            // Loading is signalled before the request. The only later callback from this path is
            // success from checkAlexaSkill, because errors below are only logged.
            if ( listener != null )
                listener.onAlexaLinkLoading ();

            OkHttpClient client = new OkHttpClient ();

            Gson gson = new Gson ();

            JSONObject bodyJSON = new JSONObject ();
            try
            {
                // An OAuth2 refresh_token grant, sent as a JSON body with the client id and
                // secret.
                bodyJSON.put ( "grant_type", "refresh_token" );
                bodyJSON.put ( "refresh_token", app.settings.getString ( "alexa_refresh_token" ) );
                bodyJSON.put ( "client_id" , clientId );
                bodyJSON.put ( "client_secret", clientSecret );

                MediaType JSON = MediaType.parse ( "application/json; charset=utf-8" );
                RequestBody body = RequestBody.create ( JSON, bodyJSON.toString () );

                Request request = new Request.Builder ()
                        .addHeader ( "Content-Type", "application/json" )
                        .url ( APIManager.getAmazonAccessTokenUrl ())
                        .post ( body )
                        .build ();

                Response response = client.newCall ( request ).execute ();
                Reader reader = new BufferedReader ( new InputStreamReader ( response.body ().byteStream () ) );
                AmazonAccessTokenItem amazonAccessTokenItem = gson.fromJson ( reader, AmazonAccessTokenItem.class );

                // The stored refresh token is replaced only when the response returns a new one;
                // otherwise the old token is kept for the next start.
                if ( amazonAccessTokenItem.refresh_token != null )
                {
                    app.settings.set ( "alexa_refresh_token", amazonAccessTokenItem.refresh_token );
                    app.settings.save ();
                }

                Log.d ( TAG, "amazonAccessTokenItem: " + amazonAccessTokenItem );

                // A null access token makes checkAlexaSkill return at once, leaving status
                // unchanged.
                checkAlexaSkill ( amazonAccessTokenItem.access_token );
            }
            catch ( IOException | JSONException e )
            {
                // I/O and JSON errors end here with a log line. Status and the stored refresh
                // token stay as they were.
                Log.e ( TAG, "Exception: " + e.getMessage () );
                e.printStackTrace ();
            }
        }
        else {
            Log.d(TAG, "We have no refresh token or the authorization token is null...");
            Log.d(TAG, "refreshToken: " + ( app.settings.getString("alexa_refresh_token") != null ? "[set]" : "null" ));
            Log.d(TAG, "authorizationToken: " + ( ListenMainApplication.getInstance().getAuthorizationToken() != null ? "[set]" : "null" ));
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns off all callbacks.
     */
    public void setListener ( OnAlexaAppToAppListener listener )
    {
        this.listener = listener;
    }

    public void setLink ( Uri link )
    {
        Log.d ( TAG, "setLink()" );
        Log.d ( TAG, "link: " + link );
        this.link = link;
    }

    public Uri getLink ()
    {
        return link;
    }

    /**
     * Each call makes a new state through StateHelpUtils, which linkAppToApp later checks with
     * validateState. The returned intent is not started here.
     */
    public Intent getAlexaAppToAppIntent ( Context context )
    {
        Log.d(TAG, "getAlexaAppToAppIntent()");

        String state = StateHelpUtils.generateState ();

        // The Alexa app consent page is used only when doesAlexaAppSupportAppToApp returns true.
        // Both URLs share the client id, redirect and state, but only this one carries
        // skill_stage.
        if ( doesAlexaAppSupportAppToApp ( context ) )
        {
            Log.d(TAG, "Using Alexa app URL");

            String alexaAppUrl = "https://alexa.amazon.com/spa/skill-account-linking-consent?fragment=skill-account-linking-consent&client_id=" + clientId + "&scope=alexa::skills:account_linking&skill_stage=" + stage + "&response_type=code&redirect_uri=" + redirectUri + "&state=" + state;

            Log.d(TAG, "clientId: " + clientId);
            Log.d(TAG, "stage: " + stage);
            Log.d(TAG, "redirectUri: " + redirectUri);
            Log.d(TAG, "state: " + state);
            Log.d(TAG, "alexaAppUrl: " + alexaAppUrl);

            return getAppToAppIntent ( alexaAppUrl );
        }
        else
        {
            Log.d(TAG, "Using fallback URL");

            // Web login URL, used when the Alexa app is missing or its version is too old for the
            // app-to-app flow.
            String lwaFallbackUrl = "https://www.amazon.com/ap/oa?client_id=" + clientId + "&scope=alexa::skills:account_linking&response_type=code&redirect_uri=" + redirectUri + "&state=" + state;

            Log.d(TAG, "clientId: " + clientId);
            Log.d(TAG, "redirectUri: " + redirectUri);
            Log.d(TAG, "state: " + state);
            Log.d(TAG, "lwaFallbackUrl: " + lwaFallbackUrl);

            return getAppToAppIntent ( lwaFallbackUrl );
        }
    }

    /**
     * Does nothing unless setLink stored a redirect without an "?error=" part. The state check and
     * code parsing run on the caller's thread. The network chain runs on a new thread, so the
     * listener callbacks it triggers arrive on that thread.
     */
    public void linkAppToApp ()
    {
        Log.d ( TAG, "linkAppToApp()" );

        if ( link != null && link.toString ().contains ( "?error=" ) == false )
        {
            if ( listener != null )
                listener.onAlexaLinkLoading ();

            {
                // The state is everything after the first "&state=", so it must be the last
                // parameter. A link without "&state=" throws ArrayIndexOutOfBoundsException here.
                if ( StateHelpUtils.validateState ( link.toString().split ( "&state=" )[1] ) )
                {
                    // Removes the redirect prefix and the URL-encoded scope from the part before
                    // the state. Example with redirect R:
                    // "R?code=abc&scope=alexa%3A%3Askills%3Aaccount_linking&state=xyz" gives
                    // "abc". Any other parameter order leaves extra text in the code.
                    final String code = link.toString().split("&state=")[0].replace ( redirectUri + "?code=", "" ).replace ( "&scope=alexa%3A%3Askills%3Aaccount_linking", "");

                    new Thread ( new Runnable ()
                    {
                        @Override
                        public void run ()
                        {
                            try
                            {
                                getOAuth2AuthorizationCode ( code );
                            }
                            catch ( Exception e )
                            {
                                // Catches anything the chain throws, including runtime errors such
                                // as a failed JSON parse or a null parsed item, and reports it as
                                // a link failure.
                                onAlexaLinkFailure ( e );
                            }
                        }
                    }).start ();
                }
                else
                    onAlexaLinkFailure ( new RuntimeException ( "Link state is not valid" ) );

            }

            // Cleared after either result of the state check, so the same redirect is not handled
            // twice; if the state lookup above threw, the link stays set.
            link = null;
        }
    }

    /**
     * Sends a GET (OkHttp's default when no method is set) to the skill enablement URL with the
     * new access token. Only a status of "ENABLED" sets SKILL_ENABLED and reports success. Any
     * other status, a missing status field or a failed call leaves status unchanged and sends no
     * callback.
     */
    private void checkAlexaSkill( String access_token ) {

        Log.d(TAG, "checkAlexaSkill()");

        if (access_token == null)
        {
            return;
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(APIManager.getEnableAlexaSkillUrl( skillId ) )
                .addHeader("Authorization", "Bearer " + access_token )
                .build();

        try {
            Response response = client.newCall(request).execute();
            JSONObject responseJson = new JSONObject(response.body().string());

            if (responseJson.getString("status").equals("ENABLED")) {
                status = SKILL_ENABLED;
                onAlexaLinkSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A plain ACTION_VIEW intent; Android decides which installed app opens the URL.
     */
    private Intent getAppToAppIntent ( String url )
    {
        Log.d ( TAG, "getAppToAppIntent()" );
        return new Intent ( Intent.ACTION_VIEW, Uri.parse( url ) );
    }

    /**
     * True only when the Alexa package is installed and either the device runs below Android P or
     * its versionCode is above REQUIRED_MINIMUM_VERSION_CODE. If the package is absent, the result
     * is false. The boxed result is unboxed by the if in getAlexaAppToAppIntent.
     */
    private Boolean doesAlexaAppSupportAppToApp ( Context context )
    {
        Log.d ( TAG, "doesAlexaAppSupportAppToApp()" );

        boolean result = false;
        PackageManager packageManager = context.getPackageManager();

        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo ( "com.amazon.dee.app", 0 );
            Log.d ( TAG, "Alexa app found on device [" + packageInfo.packageName + "]" );

            if ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P || packageInfo.versionCode > REQUIRED_MINIMUM_VERSION_CODE)// below Android P, or an Alexa app new enough for app to app linking
                result = true;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Log.w ( TAG, "Alexa app not found on device" );
        }

        Log.d ( TAG, "enabled: " + result );
        return result;
    }

    /**
     * Asks the app's own backend for a second code, which the skill enablement call needs; the
     * redirect code is passed along unchanged. The app authorization token goes in the
     * Authorization header as it is, with no Bearer prefix, and the form fixes scope and
     * client_id.
     */
    private void getOAuth2AuthorizationCode ( final String code )
    {
        Log.d ( TAG, "getOAuth2AuthorizationCode()" );

        OkHttpClient client = new OkHttpClient ();

        Gson gson = new Gson ();

        RequestBody formBody = new FormBody.Builder ()
                .add ( "scope", "user:read" )
                .add ( "client_id", "amazon-alexa-rsk" )
                .add ( "redirect_uri", redirectUri)
                .build ();

        String authorizationToken = ListenMainApplication.getInstance().getAuthorizationToken();

        Request request = new Request.Builder ()
                .url ( APIManager.getAuthorizationCodeUrl () )
                .addHeader ( "Authorization", authorizationToken )
                .addHeader ( "Content-Type", "application/x-www-form-urlencoded" )
                .post ( formBody )
                .build ();

        try
        {
            Response response = client.newCall ( request ).execute ();
            Reader reader = new BufferedReader ( new InputStreamReader ( response.body ().byteStream () ) );
            // Gson parse errors, or a null item from an empty body, throw past this method to the
            // Runnable's catch in linkAppToApp, which also reports failure. Only IOException is
            // handled here.
            AuthCodeItem authCodeItem = gson.fromJson ( reader, AuthCodeItem.class );
            getAmazonAccessToken ( authCodeItem.oAuth2AuthorizationCode , code );
        }
        catch ( IOException e )
        {
            onAlexaLinkFailure ( e );
        }
    }

    /**
     * Exchanges the redirect code for Alexa tokens with an authorization_code grant; authCode from
     * the backend is only passed on to enableAlexaSkill.
     */
    private void getAmazonAccessToken ( String authCode, String code )
    {
        Log.d ( TAG, "getAmazonAccessToken()" );

        OkHttpClient client = new OkHttpClient ();

        Gson gson = new Gson ();

        JSONObject bodyJSON = new JSONObject ();
        try
        {
            bodyJSON.put ( "grant_type", "authorization_code" );
            bodyJSON.put ( "code", code);
            bodyJSON.put ( "client_id" , clientId );
            bodyJSON.put ( "client_secret", clientSecret );
            bodyJSON.put ( "redirect_uri", redirectUri );

        }
        catch ( JSONException e )
        {
            // A failure while building the JSON body ends the chain with a failure callback before
            // any request is sent.
            onAlexaLinkFailure ( e );
            e.printStackTrace ();
            return;
        }

        MediaType  JSON = MediaType.parse ( "application/json; charset=utf-8" );
        RequestBody body = RequestBody.create ( JSON, bodyJSON.toString () );

        Request request = new Request.Builder ()
                .addHeader ( "Content-Type", "application/json" )
                .url ( APIManager.getAmazonAccessTokenUrl ())
                .post ( body )
                .build ();


        try
        {
            Response response = client.newCall ( request ).execute ();
            Reader reader = new BufferedReader ( new InputStreamReader ( response.body ().byteStream () ) );
            AmazonAccessTokenItem amazonAccessTokenItem = gson.fromJson ( reader, AmazonAccessTokenItem.class );

            // The refresh token is saved before the skill is enabled, so init can refresh on the
            // next start even if enabling fails.
            app.settings.set ( "alexa_refresh_token", amazonAccessTokenItem.refresh_token );
            app.settings.save ();

            enableAlexaSkill ( authCode, amazonAccessTokenItem.access_token );
        }
        catch ( IOException e )
        {
            onAlexaLinkFailure ( e );
        }
    }

    /**
     * Posts the backend code to the skill enablement URL under the user's access token, with a
     * body of the form {"stage": stage, "accountLinkRequest": {"redirectUri": ..., "authCode":
     * authCode, "type": "AUTH_CODE"}}. Unlike checkAlexaSkill, both "ENABLED" and "ENABLING" count
     * as success; every other outcome reports failure.
     */
    private void enableAlexaSkill ( final String authCode, final String accessToken )
    {
        Log.d ( TAG, "enableAlexaSkill()" );

        // Either value is null when the earlier token or code response lacked that field; the
        // chain then stops with a failure.
        if ( accessToken == null || authCode == null )
        {
            onAlexaLinkFailure ( new RuntimeException ( "authCode or access token null" ) );
            return;
        }

        OkHttpClient client = new OkHttpClient ();

        JSONObject bodyJSON = new JSONObject ();
        try
        {
            bodyJSON.put ( "stage", stage );

            JSONObject accountLinkRequest = new JSONObject ();

            accountLinkRequest.put ( "redirectUri", redirectUri );
            accountLinkRequest.put ( "authCode", authCode );
            accountLinkRequest.put ( "type", "AUTH_CODE" );
            bodyJSON.put ( "accountLinkRequest", accountLinkRequest );
        }
        catch ( JSONException e )
        {
            onAlexaLinkFailure ( e );
            return;
        }

        MediaType JSON = MediaType.parse ( "application/json; charset=utf-8" );
        RequestBody body = RequestBody.create ( JSON, bodyJSON.toString () );

        Request request = new Request.Builder ()
                .url ( APIManager.getEnableAlexaSkillUrl( skillId ) )
                .addHeader ( "Authorization", "Bearer " + accessToken )
                .post ( body )
                .build ();

        try
        {
            Response response = client.newCall ( request ).execute ();
            JSONObject responseJson = new JSONObject ( response.body ().string () );

            if ( responseJson.getString ( "status" ).equals ( "ENABLED" ) || responseJson.getString ( "status" ).equals ( "ENABLING" ) )
            {
                status = SKILL_ENABLED;
                onAlexaLinkSuccess ();
            }
            else {
                onAlexaLinkFailure(new RuntimeException("Alexa Linking Failed"));
            }
        }
        catch ( Exception e )
        {
            onAlexaLinkFailure ( e );
            e.printStackTrace ();
        }
    }

    /**
     * Marks Alexa enabled in AlexaPromotionManager before telling the listener; the callers set
     * status before calling this.
     */
    private void onAlexaLinkSuccess ()
    {
        Log.d ( TAG, "onAlexaLinkSuccess()" );
        AlexaPromotionManager.getInstance ().setAlexaEnabled ();

        if ( listener != null )
            listener.onAlexaLinkSuccess ();
    }

    /**
     * Prints the stack trace and passes the exception to the listener; status is left as it was.
     */
    private void onAlexaLinkFailure ( Exception e )
    {
        Log.e ( TAG, "onAlexaLinkFailure()" );
        e.printStackTrace ();

        if ( listener != null )
            listener.onAlexaLinkFailure ( e );
    }
}
