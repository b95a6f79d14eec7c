// Stand-in for Play services common's GooglePlayServicesRepairableException: thrown where Play
// services needs an update; nothing here throws it.
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
