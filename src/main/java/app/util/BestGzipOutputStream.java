/*
 * GZIP stream over an in-memory byte buffer that switches its deflater to best compression before
 * anything is written.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public final class BestGzipOutputStream extends GZIPOutputStream {
    public BestGzipOutputStream(ByteArrayOutputStream baos) throws IOException {
        super(baos);
        def.setLevel(Deflater.BEST_COMPRESSION);
    }
}
