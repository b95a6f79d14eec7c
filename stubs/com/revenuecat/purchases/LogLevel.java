// Stand-in for RevenueCat's purchases SDK (billing; not served by the registry): the SDK's log levels.
package com.revenuecat.purchases;

public enum LogLevel {
    VERBOSE
}
