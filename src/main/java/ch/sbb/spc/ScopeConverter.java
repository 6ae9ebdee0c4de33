/*
 * Converts between Scope objects and space-separated scope strings. Parsing splits on single
 * spaces and wraps each piece as a ScopeValue; formatting joins the value strings with a single
 * space. A null Scope gives an empty string or an empty list.
 */
package ch.sbb.spc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ScopeConverter {

    private ScopeConverter() {
    }

    public static Scope convertStringToScope(String string) {
        return new Scope(getAllAsScopeValueList(string));
    }

    public static String convertScopeToString(Scope scope) {
        StringBuilder scopeString = new StringBuilder();
        if (scope != null) {
            for (String scopeValue : getAllAsStringList(scope.getAll())) {
                // Adds a separator only once the builder has text: values "customer" and "x" give
                // "customer x".
                if (StringUtils.isEmpty(scopeString.toString())) {
                    scopeString.append(scopeValue);
                } else {
                    scopeString.append(" ").append(scopeValue);
                }
            }
        }
        return scopeString.toString();
    }

    public static List<String> convertScopeToStringList(Scope scope) {
        if (scope != null) {
            return getAllAsStringList(scope.getAll());
        }
        return new ArrayList<>();
    }

    private static List<String> getAllAsStringList(List<Scope.ScopeValue> scopeValues) {
        List<String> scopeStrings = new ArrayList<>();
        for (Scope.ScopeValue scopeValue : scopeValues) {
            scopeStrings.add(scopeValue.getValue());
        }
        return scopeStrings;
    }

    private static List<Scope.ScopeValue> getAllAsScopeValueList(String string) {
        // Null is parsed like an empty string.
        if (string == null) {
            string = "";
        }

        List<Scope.ScopeValue> scopeValues = new ArrayList<>();
        // split drops trailing empty pieces: "a b" gives two values, while "a  b" gives three,
        // with an empty one in the middle.
        String[] scopeValueList = string.split(" ");
        List<String> scopeValueStrings = Arrays.asList(scopeValueList);
        for (String scopeString : scopeValueStrings) {
            scopeValues.add(new Scope.ScopeValue(scopeString));
        }

        return scopeValues;
    }

    /**
     * Rejects null and empty input first; a string made only of spaces, such as " ", splits into
     * no pieces, so the size check returns false.
     */
    public static boolean isValidScopeString(String scopeString) {
        if (StringUtils.isEmpty(scopeString)) {
            return false;
        }

        Scope scope = new Scope(getAllAsScopeValueList(scopeString));
        return scope.getAll().size() > 0;
    }
}
