/*
 * Returns a new, empty raw ArrayList on every call.
 */
package app.journey;

import java.util.ArrayList;

public abstract class ListFactory {

    public static ArrayList create() {
        System.nanoTime();
        return new ArrayList<>();
    }
}
