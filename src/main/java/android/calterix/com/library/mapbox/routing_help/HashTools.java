/*
 * Computes polynomial hashes: starting from 173, each character multiplies the running value by 37
 * and adds its char code, with int overflow wrapping. The String and Object[] forms lowercase the
 * text first, and Object[] joins toString values with '#'. A null char array returns 0. Example:
 * GetHash(173, 'a') = 6401 + 97 = 6498.
 */
package android.calterix.com.library.mapbox.routing_help;

public class HashTools {

    private static final int SEED = 173;
    private static final int PRIME = 37;

    public static int GetHash(int nHash, char[] pSequence) {
        if (pSequence == null)
            return 0;
        for (char ch : pSequence)
            nHash = GetHash(nHash, ch);
        return nHash;
    }

    public static int GetHash(String pStr) {
        return GetHash(SEED, pStr.toLowerCase().toCharArray());
    }

    public static int GetHash(Object[] oo) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < oo.length; i++) {
            if (i != 0)
                sb.append('#');
            sb.append(oo[i].toString());
        }
        return GetHash(sb.toString());
    }


    public static int GetHash(int nHash, char ch) {
        return (nHash * PRIME) + ch;
    }
}
