// Stand-in for Play services cast's CastDevice (not served by any reachable registry): this project
// only passes it through Cast.MessageReceivedCallback, so it has no members.
package com.google.android.gms.cast;

public class CastDevice {
}
