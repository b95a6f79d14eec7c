/*
 * Holds a process-wide started flag that can be set atomically, plus a shared object for
 * synchronized blocks.
 */
package app.sync;

import java.util.concurrent.atomic.AtomicBoolean;

public final class Flags {
    public static final AtomicBoolean started = new AtomicBoolean(false);
    public static final Object lock = new Object();
}
