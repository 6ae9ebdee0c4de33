/*
 * Holds a static check that treats null and zero-length strings alike as empty.
 */
package ch.sbb.spc;

@SuppressWarnings({"JavadocType", "final"})
class StringUtils {

    private StringUtils() {
        // Avoid instantiation for StringUtils
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

}
