// Stand-in for androidx.core's Pair (AAR only, not on a plain class path): only the members this project calls.
package androidx.core.util;

/** Two values held together; either may be null. */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
