package ch.sbb.oevnavi.data;

/**
 * Holds the API key and map style ID set in the static block, plus two type labels.
 */
public class Consts {

    public static String APIKey;


    public static String MAP_STYLE_ID;

    public static final String TILES_TYPE = "TILES";
    public static final String MODULES_TYPE = "MODULES";

    static {
        APIKey = "YOUR_API_KEY";
        MAP_STYLE_ID = "YOUR_MAP_STYLE_ID";
    }
}
