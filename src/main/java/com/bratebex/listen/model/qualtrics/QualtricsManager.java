/*
 * Reads survey settings from the app's global config feed and, if the per-app "qualtricsEnabled"
 * value is true, starts the Qualtrics SDK project. The SDK then runs a callback with
 * initialization results. On the first passing result, the code sets targeting properties and asks
 * the SDK to evaluate the project. The evaluation callback shows an intercept only when the first
 * passing targeting result carries the intercept ID taken from config. That configured ID is kept
 * in a field so the later, asynchronous callback can compare against it.
 */
package com.bratebex.listen.model.qualtrics;

import android.app.Activity;
import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.utils.APIManager;
import com.qualtrics.digital.InitializationResult;
import com.qualtrics.digital.Qualtrics;
import com.qualtrics.digital.QualtricsLogLevel;
import com.qualtrics.digital.TargetingResult;

import java.util.Map;

public class QualtricsManager {

    private static final String TAG = "QualtricsManager";

    /**
     * Created on the first call to getInstance and shared after that.
     */
    private static QualtricsManager instance = null;
    /**
     * Filled from config only in initialiseQualtrics. If Qualtrics is disabled or the key is
     * missing it stays null, and the null check in the evaluation callback then prevents any
     * intercept from being displayed.
     */
    private String qualtricsInterceptsId = null;
    /**
     * getInstance assigns this again right after construction, so the value used is the
     * application instance current at that moment.
     */
    private ListenMainApplication app = ListenMainApplication.getInstance();

    private QualtricsManager() {}

    public static QualtricsManager getInstance() {
        if (instance == null) {
            instance = new QualtricsManager();
            instance.app = ListenMainApplication.getInstance();
        }
        return instance;
    }

    /**
     * Any value other than "true" (compared ignoring case) skips all setup, and so does a null
     * value. Only the enabled flag is read per app through getBaseAppId(); brand, project, type
     * and intercept values come from the shared "all" scope.
     */
    public void initialiseQualtrics(final Activity activity) {
        Log.d(TAG, "initialiseQualtrics()");
        String enabled = app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "qualtricsEnabled");
        Log.d(TAG, "qualtricsEnabled: " + enabled);
        if (enabled != null && enabled.equalsIgnoreCase("true")) {
            final String qualtricsBrandId = app.globalConfigFeed.getValue("all", "qualtricsBrandId");
            final String qualtricsProjectId = app.globalConfigFeed.getValue("all", "qualtricsProjectId");
            final String qualtricsProjectType = app.globalConfigFeed.getValue("all", "qualtricsProjectType");
            qualtricsInterceptsId = app.globalConfigFeed.getValue("all", "qualtricsInterceptsId");

            Log.d(TAG, "qualtricsBrandId: " + qualtricsBrandId);
            Log.d(TAG, "qualtricsProjectId: " + qualtricsProjectId);
            Log.d(TAG, "qualtricsProjectType: " + qualtricsProjectType);
            Log.d(TAG, "qualtricsInterceptsId: " + qualtricsInterceptsId);

            Qualtrics.instance().setLogLevel(QualtricsLogLevel.INFO);
            // The SDK calls this callback once it finishes, possibly after this method has
            // returned. Properties are set before evaluation so targeting can use them. The break
            // stops the loop at the first passed entry, so evaluation starts at most once per
            // callback.
            Qualtrics.instance().initializeProject(qualtricsBrandId, qualtricsProjectId, activity, results -> {
                Log.d(TAG, "Qualtrics initialised");
                for (Map.Entry<String, InitializationResult> entry : results.entrySet()) {
                    InitializationResult result = entry.getValue();
                    if (result == null) {
                        Log.e(TAG, "result: null");
                        continue;
                    }
                    Log.d(TAG, "message: " + result.getMessage());
                    Log.d(TAG, "passed: " + result.passed());
                    if (result.passed()) {
                        setQualtricsProperties(qualtricsProjectType);
                        evaluateQualtricsProject(activity);
                        break;
                    }
                }
            });
        }
    }

    /**
     * The launch count is read as an int from settings under "appStarts" and widened to a double
     * for setNumber. ProjectType is only set when config supplied one; AppName and AppLaunchCount
     * are always set.
     */
    private void setQualtricsProperties(String qualtricsProjectType) {
        Log.d(TAG, "setQualtricsProperties()");
        double launchCount = app.settings.getInt("appStarts");
        Log.d(TAG, "ProjectType: " + qualtricsProjectType);
        Log.d(TAG, "AppLaunchCount: " + launchCount);
        if (qualtricsProjectType != null) {
            Qualtrics.instance().properties.setString("ProjectType", qualtricsProjectType);
        }
        String appName = APIManager.getBaseAppId();
        Log.d(TAG, "AppName: " + appName);
        Qualtrics.instance().properties.setString("AppName", appName);
        Qualtrics.instance().properties.setNumber("AppLaunchCount", launchCount);
    }

    /**
     * Null and failed entries are logged and skipped. The loop ends at the first passing entry
     * whether or not its intercept is shown, so later passing entries are never considered.
     */
    private void evaluateQualtricsProject(final Activity activity) {
        Log.d(TAG, "evaluateQualtricsProject()");
        Qualtrics.instance().evaluateProject(results -> {
            Log.d(TAG, "Got results");
            for (Map.Entry<String, TargetingResult> entry : results.entrySet()) {
                TargetingResult result = entry.getValue();
                if (result == null) {
                    Log.e(TAG, "result: null");
                    continue;
                }
                Log.d(TAG, "passed: " + result.passed());
                if (!result.passed()) {
                    if (result.getError() != null) {
                        Log.e(TAG, "message: " + result.getError().getMessage());
                    } else if (result.getTargetingResultStatus() != null) {
                        Log.d(TAG, "targetingResultStatus: " + result.getTargetingResultStatus().toString());
                    }
                    continue;
                }
                String resultInterceptId = result.getInterceptID();
                Log.d(TAG, "appInterceptId: " + qualtricsInterceptsId);
                Log.d(TAG, "resultInterceptId: " + resultInterceptId);
                // The comparison ignores case, so a configured "ABC" matches a result ID "abc". A
                // null configured ID never matches.
                if (qualtricsInterceptsId != null && qualtricsInterceptsId.equalsIgnoreCase(resultInterceptId)) {
                    Log.d(TAG, "Display intercept: " + resultInterceptId);
                    Qualtrics.instance().displayIntercept(activity, resultInterceptId);
                } else {
                    Log.w(TAG, "Don't display intercept: " + resultInterceptId);
                }
                break;
            }
        });
    }
}
