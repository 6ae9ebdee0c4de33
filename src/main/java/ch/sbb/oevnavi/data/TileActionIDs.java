package ch.sbb.oevnavi.data;

/**
 * String identifiers for tile actions. They are static but not final, so any code can reassign
 * them, and TAction_SBBSERVICES holds "SERVICES" rather than its own name.
 */
public class TileActionIDs {

    public static String TAction_CATEGORIES = "CATEGORY";

    public static String TAction_SBBMOBILE = "SBBMOBILE";
    public static String TAction_SHOPS = "SHOPS";
    public static String TAction_LOCKER = "LOCKER";
    public static String TAction_RESTROOMS = "RESTROOMS";
    public static String TAction_TIMETABLES = "TIMETABLES";
    public static String TAction_SBBSERVICES = "SERVICES";
    public static String TAction_GRABANDRELAX = "GRABANDRELAX";
}
