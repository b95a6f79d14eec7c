// Stand-in for the Qualtrics survey SDK (not served by the registry): its log levels.
package com.qualtrics.digital;

public enum QualtricsLogLevel {
    INFO
}
