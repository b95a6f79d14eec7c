package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Encapsulates needed logic for objects
 * to handle with an image file.
 *
 */
public abstract class ImageCodec {

    /**
     * Converts a valid {@code bitmap} image to
     * an equivalent byte array in GZIP format.
     *
     * @param bitmap the image to convert
     *
     * @return the GZIP bytes written, or null if the bitmap could not be converted.
     */
    @Nullable
    public static byte[] toGzipBytes(@Nullable final Bitmap bitmap) {
        // Stays null unless the finally block reaches the output stream, so any failure before
        // that point yields null.
        byte[] bytes = null;
        ByteArrayOutputStream output = null;
        BestGzipOutputStream compressor = null;

        try {
            // Convert bitmap image to PNG byte array
            final ByteArrayOutputStream pngOutput = new ByteArrayOutputStream();
            // A null bitmap throws here and is caught below; PNG is lossless, so the quality
            // argument of 100 has no effect on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOutput);
            final byte[] pngBytes = pngOutput.toByteArray();
            pngOutput.close();

            // Convert PNG byte array to compressed GZIP byte array
            output = new ByteArrayOutputStream(pngBytes.length);
            compressor = new BestGzipOutputStream(output);
            compressor.write(pngBytes);
        } catch (final IOException ex) {
            bytes = null;
        } catch (final NullPointerException ex) {
            bytes = null;
        } catch (final Exception ex) {
            // Catch all others, just in case
            bytes = null;
        } finally {
            try {
                if (compressor != null) {
                    // Closing the compressor writes the GZIP trailer; reading the output before
                    // this would give a truncated stream.
                    compressor.close();
                }
                // Whatever reached the output stream is returned
                if (output != null) {
                    output.close();
                    // If the write failed part way, the partial bytes written so far are still
                    // returned rather than null.
                    bytes = output.toByteArray();
                }
            } catch (final Exception ex) {
                // Any failure while closing discards the result, so a caller never gets a stream
                // without its trailer.
                bytes = null;
            }
        }

        return bytes;
    }

    /**
     * Converts a valid {@code bytes} byte array,
     * which is in compressed GZIP format, to
     * an equivalent bitmap image.
     *
     * @param bytes the GZIP byte array to convert
     *
     * @return a Bitmap image, or null if it could not be decoded.
     */
    @Nullable
    public static Bitmap fromGzipBytes(@Nullable final byte[] bytes) {
        Bitmap bitmap = null;
        ByteArrayInputStream input = null;
        ByteArrayOutputStream output = null;
        GZIPInputStream decompressor = null;

        try {
            // A null array throws here; the exception is caught and the method returns null.
            input = new ByteArrayInputStream(bytes);
            decompressor = new GZIPInputStream(input);
            output = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            // Stops when read returns -1 at end of stream; a zero-length read also ends the loop,
            // though reading into a non-empty buffer does not normally return zero.
            for (int length; (length = decompressor.read(buffer)) > 0; output.write(buffer, 0, length)) {}
        } catch (final IOException ex) {
            bitmap = null;
        } catch (final NullPointerException ex) {
            bitmap = null;
        } catch (final Exception ex) {
            // Catch all others, just in case
            bitmap = null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (decompressor != null) {
                    decompressor.close();
                }
                // Decode whatever was decompressed into the output stream
                if (output != null) {
                    output.close();
                    final byte[] imageBytes = output.toByteArray();
                    // Corrupt or partial image data makes the decoder return null rather than
                    // throw, so a failed decompression still leads to a null result.
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                }
            } catch (final Exception ex) {
                bitmap = null;
            }
        }

        return bitmap;
    }
}
