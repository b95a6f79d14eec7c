// Stand-in for the Qualtrics survey SDK (not served by the registry): whether an intercept is shown.
package com.qualtrics.digital;

public class TargetingResult {

    private final boolean passed;
    private final String interceptID;
    private final Throwable error;
    private final TargetingResultStatus targetingResultStatus;

    public TargetingResult(boolean passed, String interceptID, Throwable error, TargetingResultStatus targetingResultStatus) {
        this.passed = passed;
        this.interceptID = interceptID;
        this.error = error;
        this.targetingResultStatus = targetingResultStatus;
    }

    public boolean passed() {
        return passed;
    }

    public String getInterceptID() {
        return interceptID;
    }

    public Throwable getError() {
        return error;
    }

    public TargetingResultStatus getTargetingResultStatus() {
        return targetingResultStatus;
    }
}
