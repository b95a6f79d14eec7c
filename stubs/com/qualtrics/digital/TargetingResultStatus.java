// Stand-in for the Qualtrics survey SDK (not served by the registry): why an intercept was not targeted.
package com.qualtrics.digital;

public enum TargetingResultStatus {
    NOT_INITIALIZED
}
