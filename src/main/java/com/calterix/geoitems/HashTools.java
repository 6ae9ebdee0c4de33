/*
 * Case-insensitive polynomial string hash, seeded with 173 and multiplied by 37 per char, with int
 * overflow wrapping; e.g. "A" gives 173 * 37 + 97 = 6498.
 */
package com.calterix.geoitems;

public class HashTools {

    private static final int SEED = 173;
    private static final int PRIME = 37;

    public static int GetHash(String data) {
        return GetHash(SEED, data.toLowerCase().toCharArray());
    }

    public static int GetHash(int hash, char[] data) {
        // A null array hashes to 0, not to the seed.
        if (data == null) return 0;
        for (char c : data) {
            hash = GetHash(hash, c);
        }
        return hash;
    }

    public static int GetHash(int hash, char data) {
        return hash * PRIME + ((int) data);
    }

    /**
     * Joins the elements' toString forms with '#' before hashing, so a null element throws
     * NullPointerException.
     */
    public static int GetHash(Object[] data) {
        final StringBuilder stringBuilder = new StringBuilder();

        final int n = data.length;
        for (int i = 0; i < n; i++) {
            if (i != 0) stringBuilder.append('#');
            stringBuilder.append(data[i].toString());
        }

        return GetHash(stringBuilder.toString());
    }
}
