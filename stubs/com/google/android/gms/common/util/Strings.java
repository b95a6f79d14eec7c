// Stands in for com.google.android.gms.common.util.Strings of Play services (play-services-basement),
// which the registry does not serve here. The app names it only as a list element type.
package com.google.android.gms.common.util;

public final class Strings {

    private Strings() {
    }
}
