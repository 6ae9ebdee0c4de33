package ch.sbb.oevnavi.data;

/**
 * The KIND values that AppData.initWith compares case-insensitively to decide where each GeoItem
 * goes. The fields are static but not final, so any code could reassign them. Matching always uses
 * a field's current value, not its Java name.
 */
public class KindConsts {
    public static String KindConsts_Station = "SBBSTATION"; // GeoItem
    public static String KindConsts_SBBCATEGORY = "SBBCATEGORY"; // GeoItem
    /**
     * The value differs from the field name, so an item whose KIND is "SBBTILEEVAL" is the one
     * stored as grabandrelax.
     */
    public static String KindConsts_GRABANDRELAX = "SBBTILEEVAL";
    public static String KindConsts_SBBTILE = "SBBTILE";
    public static String KindConsts_SBBSUBCATEGORY = "SBBSUBCATEGORY";
    public static String KindConsts_SBBPOI = "SBBPOI";
    public static String KindConsts_SBBFLOOR = "SBBFLOOR";

    /**
     * These two values also differ from their names: SBBFILTERTILE fills locTiles and SBBSHOPTILES
     * fills shopTiles.
     */
    public static String KindConsts_SBBLOCTILE = "SBBFILTERTILE";
    public static String KindConsts_SBBSHOPTILE = "SBBSHOPTILES";

    public static String KindConsts_SBBKEYWORD = "SBBKEYWORD";

    public static String KindConsts_SBBINST = "SBBINST";
    public static String KindConsts_SBBVERSION = "SBBVERSION";
    /**
     * Items of this kind supply the NAME/VALUE/ID triples behind AppStrings.
     */
    public static String KindConsts_Localization = "MEPLAN_LOCALIZATION";
    public static String KindConsts_SBBINTRO = "SBBINTRO";
    public static String KindConsts_SBBFEATURES = "SBBFEATURES";

    public static String KindConsts_STAIRS = "STAIRS";
    public static String KindConsts_ESCALATOR = "ESCALATOR";
    public static String KindConsts_LIFT = "LIFT";

    public static String KindConsts_SBBWEBURLS = "SBBWEBURLS";
    public static String KindConsts_CONSTRUCTIONAREA = "SBBCONSTRUCTIONAREA";

    public static String KindConsts_SBBHINT = "SBBHINT";
}
