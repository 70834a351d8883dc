/*
 * Converts a ghost's samples to and from one string. encode writes each sample as x,y,angle
 * followed by a semicolon, deflates that ASCII text at the best compression level, and maps each
 * output byte to one char through ISO-8859-1; decode runs the same steps backwards. ISO-8859-1
 * maps all 256 byte values one-to-one onto chars, so the compressed bytes pass through a String
 * unchanged.
 */
package com.dorrevo.bikerace.sync;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import com.dorrevo.bikerace.multiplayer.TrajectorySample;

/**
 * The string form of a ghost's samples, as the remote tables and the bots file keep it: the
 * samples as text ("x,y,angle;" each), deflated, one char per byte (ISO-8859-1).
 */
public class FrameCodec {
    public static String encode(List<TrajectorySample> samples) {
        StringBuilder text = new StringBuilder();
        for (TrajectorySample sample : samples) {
            text.append(sample.positionX).append(',').append(sample.positionY).append(',')
                    .append(sample.angle).append(';');
        }

        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(text.toString().getBytes(StandardCharsets.US_ASCII));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Each deflate call fills at most 4096 bytes, so the loop keeps draining output until the
        // whole finished stream has been written.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        // Frees the deflater's native memory; the object is not used again.
        deflater.end();
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Throws IllegalArgumentException when the data is not in this form.
     */
    public static List<TrajectorySample> decode(String data) {
        Inflater inflater = new Inflater();
        // Reading the bytes back with the same charset restores exactly the deflated bytes that
        // encode produced.
        inflater.setInput(data.getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Zero output while the inflater wants more input or a preset dictionary means the
                // data stops before the end of the deflate stream; without this check the loop
                // would spin forever.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IllegalArgumentException("Truncated frame data");
                }
                out.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException(e);
        } finally {
            // Runs on every path, including the exceptions thrown above.
            inflater.end();
        }

        List<TrajectorySample> samples = new ArrayList<TrajectorySample>();
        for (String sample : new String(out.toByteArray(), StandardCharsets.US_ASCII).split(";")) {
            // The text ends with ';', so split leaves no trailing empty piece. An empty input
            // still yields one empty piece, which this check skips.
            if (sample.length() > 0) {
                String[] values = sample.split(",");
                // Each piece must hold three integers; "12,-40,90" becomes a sample with x 12, y
                // -40 and angle 90.
                samples.add(new TrajectorySample(Long.parseLong(values[0]), Long.parseLong(values[1]),
                        Long.parseLong(values[2])));
            }
        }
        return samples;
    }
}
