// Stand-in for the Qualtrics survey SDK (not served by the registry). There is no survey service
// here: a project never starts (its result does not pass), so no intercept is ever targeted or shown.
package com.qualtrics.digital;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

public class Qualtrics {

    public interface InitializationCallback {
        void run(Map<String, InitializationResult> results);
    }

    public interface EvaluationCallback {
        void run(Map<String, TargetingResult> results);
    }

    private static Qualtrics instance;

    public final Properties properties = new Properties();
    private QualtricsLogLevel logLevel;
    private String projectId;

    public static synchronized Qualtrics instance() {
        if (instance == null) {
            instance = new Qualtrics();
        }
        return instance;
    }

    public void setLogLevel(QualtricsLogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void initializeProject(String brandId, String projectId, Activity activity, InitializationCallback callback) {
        this.projectId = null;
        callback.run(Collections.singletonMap(projectId, new InitializationResult(false, "No survey service for " + brandId + "/" + projectId)));
    }

    public void evaluateProject(EvaluationCallback callback) {
        callback.run(Collections.singletonMap(String.valueOf(projectId), new TargetingResult(false, null, null, TargetingResultStatus.NOT_INITIALIZED)));
    }

    /**
     * Nothing is ever targeted, so there is never an intercept to show.
     */
    public boolean displayIntercept(Activity activity, String interceptId) {
        return false;
    }
}
