/*
 * Holds the string ids that DrawerController puts on each drawer row and matches on a tap with
 * equalsIgnoreCase, so the values must stay distinct ignoring case.
 */
package ch.sbb.oevnavi.drawer;

//Contains DRAWERIDs and constants for drawer
public class DrawerConsts {


    /**
     * Each value is the same text as its field name.
     */
    public static String DRAWERID_SWISS = "DRAWERID_SWISS";
    public static String DRAWERID_MORE_STATIONS = "DRAWERID_MORE_STATIONS";
    public static String DRAWERID_APPINTRO = "DRAWERID_APPINTRO";
    public static String DRAWERID_PRIVACY = "DRAWERID_PRIVACY";
    public static String DRAWERID_IMPRINT = "DRAWERID_IMPRINT";
    public static String DRAWERID_FEEDBACK = "DRAWERID_FEEDBACK";
    public static String DRAWERID_DEBUG_SETTINGS = "DRAWERID_DEBUG_SETTINGS";
    public static String DRAWERID_CLEAR_CACHE = "DRAWERID_CLEAR_CACHE";
    public static String DRAWERID_PERSONALIZATION = "DRAWERID_PERSONALIZATION";
    public static String DRAWERID_DIAGNOSIS = "DRAWERID_DIAGNOSIS";
    public static String DRAWERID_LEGALNOTES = "DRAWERID_LEGALNOTES";

}
