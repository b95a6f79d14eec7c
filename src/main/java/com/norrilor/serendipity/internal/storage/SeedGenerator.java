package com.norrilor.serendipity.internal.storage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Generates seed bytes from the current time, process id and user id.
 */
public abstract class SeedGenerator {

    /**
     * Empty on purpose; calling it only forces the class, and with it salt, to load.
     */
    public static void warmUp() {
        // do nothing
    }

    /**
     * Public and mutable, so any caller that writes into this array changes every seed made
     * afterwards.
     */
    public static final byte[] salt = "okno".getBytes(StandardCharsets.UTF_8);

    /**
     * Generate seed bytes from the wall clock, the nano clock, the process id, the user id and the salt
     *
     * @return byte array of the generated seed
     */
    public static byte[] generateSeed() {
        // Layout is 8 bytes of wall clock, 8 of nano clock, 4 of pid, 4 of uid, then the salt
        // bytes; reordering changes every seed.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeLong(System.currentTimeMillis());
            dos.writeLong(System.nanoTime());
            dos.writeInt(android.os.Process.myPid());
            dos.writeInt(android.os.Process.myUid());
            dos.write(salt);
            dos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            // Writes to an in-memory stream; any IOException surfaces as an unchecked
            // SecurityException.
            throw new SecurityException("Failed to generate seed", e);
        }
    }
}
