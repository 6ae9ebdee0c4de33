package com.calterix.geoitems;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * A property value as it is stored: its UTF-16LE bytes. The text is decoded on first use and then
 * kept.
 */
public class ByteCodeItem implements Serializable {
    private final byte[] data;
    private String text;

    public ByteCodeItem(byte[] data) {
        this.data = data;
    }

    /**
     * Null until createText has decoded the bytes.
     */
    public String getText() {
        return text;
    }

    public String createText() throws UnsupportedEncodingException {
        text = new String(data, "UTF-16LE");
        return text;
    }
}
