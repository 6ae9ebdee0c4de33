/*
 * Keeps a sorted table of named, typed settings (boolean, int or float) and lets callers read,
 * update, parse and dump them by key. Each entry records its type once, and every setter and
 * parser checks it, so these methods never change a key's type and refuse a mismatched write with
 * false. Keys are never added here: the table is filled through the protected params map, and
 * writes to unknown keys fail. Reads of missing or mismatched keys fall back to false, 0 or 0.0f.
 */
package android.calterix.com.library.locator.base;

import java.util.Set;
import java.util.TreeMap;

public class FunctionSettings {

    /**
     * One typed value; each typed getter and setter acts only when type matches the constant it
     * handles.
     */
    public class SetEntry {
        public static final int UNDEF = 0;
        public static final int BOOL  = 1;
        public static final int INT   = 2;
        public static final int FLOAT = 3;

        public int    type;
        public Object value;
        public String key;

        /**
         * Stores value without checking it against type, so callers must pass a Boolean, Integer
         * or Float matching the constant, or the typed getters fail on the cast.
         */
        public SetEntry(int type, Object value) {
            this.type = type;
            this.value = value;
        }

        public SetEntry(boolean value) {
            this.type = BOOL;
            this.value = new Boolean(value);
        }

        public SetEntry(int value) {
            this.type = INT;
            this.value = new Integer(value);
        }

        public SetEntry(float value) {
            this.type = FLOAT;
            this.value = new Float(value);
        }

        public boolean getBoolean() {
            if (this.type == BOOL) {
                return ((Boolean) this.value).booleanValue();
            }
            return false; // a sure false value
        }

        public int getInt() {
            if (this.type == INT) {
                return ((Integer) this.value).intValue();
            }
            return 0; // a sure false value
        }

        public float getFloat() {
            if (this.type == FLOAT) {
                return ((Float) this.value).floatValue();
            }
            return 0.0f; // a sure false value
        }

        public boolean setBoolean(boolean value) {
            if (this.type == BOOL) {
                this.value = new Boolean(value);
                return true;
            }
            return false;
        }

        public boolean setInt(int value) {
            if (this.type == INT) {
                this.value = new Integer(value);
                return true;
            }
            return false;
        }

        public boolean setFloat(float value) {
            if (this.type == FLOAT) {
                this.value = new Float(value);
                return true;
            }
            return false;
        }
    }

    // -------------------------------------------------------
    // member variables
    //
    protected TreeMap<String, SetEntry> params = new TreeMap<String, SetEntry>();

    public FunctionSettings() {

    }

    public String[] dumpSettings() {
        // The array is sized from the map and filled in key order. Each line is the key, two
        // spaces and the value's toString, e.g. "gain  1.5".
        String[] settings = new String[params.size()];
        int i = 0;

        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            SetEntry e = params.get(key);
            settings[i] = key + "  " + e.value;
            i++;
        }

        return settings;
    }

    /**
     * A missing key and a key of another type both yield false, indistinguishable from a stored
     * false.
     */
    public boolean getBoolean(String key) {
        if (params.containsKey(key)) {
            SetEntry e = params.get(key);
            return e.getBoolean();
        }
        return false;
    }

    public int getInt(String key) {
        if (params.containsKey(key)) {
            SetEntry e = params.get(key);
            return e.getInt();
        }
        return 0;
    }

    public float getFloat(String key) {
        if (params.containsKey(key)) {
            SetEntry e = params.get(key);
            return e.getFloat();
        }
        return 0.0f;
    }

    /**
     * Returns false when the key is unknown or holds a non-boolean; only an existing boolean entry
     * is updated in place.
     */
    public boolean setBoolean(String key, boolean value) {
        if (params.containsKey(key) == false) {
            return false;
        }
        SetEntry e = params.get(key);
        boolean success = e.setBoolean(value);
        if (success) {
            params.put(key, e);
            return true;
        }
        return false;
    }

    public boolean setInt(String key, int value) {
        if (params.containsKey(key) == false) {
            return false;
        }
        SetEntry e = params.get(key);
        boolean success = e.setInt(value);
        if (success) {
            params.put(key, e);
            return true;
        }
        return false;
    }

    public boolean setFloat(String key, float value) {
        if (params.containsKey(key) == false) {
            return false;
        }
        SetEntry e = params.get(key);
        boolean success = e.setFloat(value);
        if (success) {
            params.put(key, e);
            return true;
        }
        return false;
    }

    /**
     * Parses the text according to the entry's stored type, stores it and returns true only when
     * the parsed value differs from the current one. An unknown key, unparsable text or an
     * undefined type returns false and leaves the entry unchanged.
     */
    public boolean doApplyAndReturnChanged(String key, String value) {
        if (params.containsKey(key) == false) {
            return false;
        }
        SetEntry e = params.get(key);

        try {
            if (e.type == SetEntry.BOOL) {
                // Only "true" in any letter case parses as true; any other text, including null,
                // becomes false and is then compared like a real value.
                boolean bValue = Boolean.parseBoolean(value); // reads false if bad string
                boolean oldBValue = e.getBoolean();
                if (bValue == oldBValue) {
                    return false;
                }
                // value has changed
                e.value = new Boolean(bValue);
                params.put(key, e);
                return true;
            } else if (e.type == SetEntry.INT) {
                // Unparsable text throws NumberFormatException, caught below as no change. With 12
                // stored, "12" returns false, while "13" stores 13 and returns true.
                int iValue = Integer.parseInt(value); // exception if bad string
                int oldIValue = e.getInt();
                if (iValue == oldIValue) {
                    return false;
                }
                // value changed
                e.value = new Integer(iValue);
                params.put(key, e);
                return true;
            } else if (e.type == SetEntry.FLOAT) {
                // For example "1,5" becomes "1.5" and parses to 1.5f. A null value throws here,
                // and the catch turns that into false.
                value = value.replace(',', '.'); // accept comma as decimal separator
                float fValue = Float.parseFloat(value); // exception if bad string
                float oldFValue = e.getFloat();
                if (fValue == oldFValue) {
                    return false;
                }
                // value changed
                e.value = new Float(fValue);
                params.put(key, e);
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false; // still here? undefined preference type found
    }

}
