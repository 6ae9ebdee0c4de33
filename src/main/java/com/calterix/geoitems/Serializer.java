/*
 * Turns each value into its own little-endian byte buffer and writes that buffer's whole backing
 * array to a buffered file stream. Strings and byte runs go out as an int length followed by the
 * bytes. A failed open leaves no stream, so every write after it returns false instead of
 * throwing. Callers must call close, because the buffered stream only pushes its last bytes to the
 * file when it is closed.
 */
package com.calterix.geoitems;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Writes the binary object stream that {@link Deserializer} reads (the format is described
 * there). Each write returns false once the file cannot be written.
 */
public class Serializer {

    private OutputStream out;

    public Serializer(File file) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            out = null;
        }
    }

    public void close() {
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
        // Dropping the stream after close makes any later write return false rather than fail on a
        // closed stream.
        out = null;
    }

    private boolean write(ByteBuffer data) {
        if (out == null) return false;
        try {
            // The entire backing array is written, so every buffer has to be allocated at exactly
            // the size of its one value.
            out.write(data.array());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static ByteBuffer buffer(int size) {
        // Little-endian to match Deserializer: writeInt(1) writes 01 00 00 00.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public boolean writeObjectHashID(int hashID) {
        return writeInt(hashID);
    }

    public boolean writeVersion(short version) {
        return writeShort(version);
    }

    public boolean writeShort(short value) {
        return write(buffer(2).putShort(value));
    }

    public boolean writeInt(int value) {
        return write(buffer(4).putInt(value));
    }

    public boolean writeCount(int count) {
        return writeInt(count);
    }

    public boolean writeDouble(double value) {
        return write(buffer(8).putDouble(value));
    }

    private boolean writeSizedBytes(byte[] data) {
        // The && stops here if the length fails, so the payload is not tried after it.
        return writeInt(data.length) && write(ByteBuffer.wrap(data));
    }

    public boolean writeUnicodeString(String text) {
        // The prefix is a byte count, not a char count: "ab" gives a prefix of 4 and then 4 bytes.
        return writeSizedBytes(text.getBytes(StandardCharsets.UTF_16LE));
    }

    public boolean writeString(String text) {
        return writeSizedBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public boolean writeUUID(UUID uid) {
        // No order is set on this buffer, so it stays big-endian and the most significant byte
        // comes first, which matches readUUID switching to BIG_ENDIAN.
        return write(ByteBuffer.allocate(16).putLong(uid.getMostSignificantBits())
                .putLong(uid.getLeastSignificantBits()));
    }
}
