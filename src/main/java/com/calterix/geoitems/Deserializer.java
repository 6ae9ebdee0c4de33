package com.calterix.geoitems;

import android.graphics.RectF;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Reads the binary object stream that {@link Serializer} writes, for the geo items, the routes and
 * the locator's maps. Each object starts with the int hash of its class name and a short version,
 * then its fields. Numbers are little-endian; a count is an int; a unicode string is an int byte
 * count and UTF-16LE bytes; a string is an int byte count and UTF-8 bytes; a UUID is 16 bytes in
 * its textual order; a rect is four floats (left, top, right, bottom); properties are a count and
 * key/value unicode strings.
 */
public class Deserializer {

    private DataInputStream in;

    public Deserializer(File file) {
        try {
            open(new FileInputStream(file));
        } catch (IOException e) {
            in = null;
        }
    }

    public Deserializer(InputStream stream) {
        open(stream);
    }

    private void open(InputStream stream) {
        in = new DataInputStream(new BufferedInputStream(stream));
    }

    /**
     * False when the file could not be opened; every read then throws.
     */
    public boolean isInitOk() {
        return in != null;
    }

    public void close() {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
        in = null;
    }

    private ByteBuffer read(int count) throws IOException {
        if (in == null) throw new EOFException("not open");
        byte[] data = new byte[count];
        in.readFully(data);
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public boolean readAndTestObjectHashID(int hashID) throws IOException {
        return readInt() == hashID;
    }

    public short readVersion() throws IOException {
        return readShort();
    }

    /**
     * True when this reader knows the version read (it is at most maxVersion).
     */
    public boolean readAndTestVersion(short maxVersion) throws IOException {
        return readVersion() <= maxVersion;
    }

    public short readShort() throws IOException {
        return read(2).getShort();
    }

    public int readInt() throws IOException {
        return read(4).getInt();
    }

    /**
     * Reads an int without consuming it.
     */
    public int peekInt() throws IOException {
        if (in == null) throw new EOFException("not open");
        in.mark(4);
        int value = readInt();
        in.reset();
        return value;
    }

    public int readCount() throws IOException {
        return readInt();
    }

    public float readFloat() throws IOException {
        return read(4).getFloat();
    }

    public double readDouble() throws IOException {
        return read(8).getDouble();
    }

    public void readBytes(byte[] data) throws IOException {
        if (in == null) throw new EOFException("not open");
        in.readFully(data);
    }

    private byte[] readSizedBytes() throws IOException {
        int count = readInt();
        if (count < 0) throw new IOException("negative length " + count);
        byte[] data = new byte[count];
        readBytes(data);
        return data;
    }

    /**
     * The UTF-16LE bytes of a unicode string.
     */
    public byte[] readUnicodeBytes() throws IOException {
        return readSizedBytes();
    }

    public String readUnicodeString() throws IOException {
        return new String(readUnicodeBytes(), StandardCharsets.UTF_16LE);
    }

    public String readString() throws IOException {
        return new String(readSizedBytes(), StandardCharsets.UTF_8);
    }

    public UUID readUUID() throws IOException {
        ByteBuffer data = read(16).order(ByteOrder.BIG_ENDIAN);
        return new UUID(data.getLong(), data.getLong());
    }

    public RectF readRectF() throws IOException {
        ByteBuffer data = read(16);
        return new RectF(data.getFloat(), data.getFloat(), data.getFloat(), data.getFloat());
    }

    public TreeMap<String, String> readProperties() throws IOException {
        TreeMap<String, String> properties = new TreeMap<>();
        int count = readCount();
        for (int i = 0; i < count; i++) {
            String key = readUnicodeString();
            properties.put(key, readUnicodeString());
        }
        return properties;
    }
}
