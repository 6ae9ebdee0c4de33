package android.calterix.com.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "android.calterix.com.library";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 15832445;
  public static final String VERSION_NAME = "1.1";
  // Field from the library project or library-type dependency with APPLICATION_ID value.
  public static final String LIBRARY_PACKAGE_NAME = "android.calterix.com.library";
}
