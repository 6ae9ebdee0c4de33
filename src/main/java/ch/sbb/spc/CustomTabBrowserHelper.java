/*
 * Chooses which installed browser should open Custom Tabs, and starts CustomTabActivity either to
 * open a page or to show an update, enable or install prompt. getAllActionViewHandlers lists the
 * apps that handle an http VIEW intent. getBlacklistedBrowsersInfo labels the Chrome and Samsung
 * browsers among them INSTALLED, OLD or DISABLED, based on their Custom Tabs service and major
 * version. blacklistFiltering then drops each Chrome or Samsung package not labelled INSTALLED,
 * and CustomTabsClient picks from what remains. getBrowserInfo uses the same labels to decide
 * which prompt to show. All methods are static and share only constants and the version blacklist.
 */
package ch.sbb.spc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CustomTabBrowserHelper {
    public static final String STABLE_CHROME_PACKAGE = "com.android.chrome";
    private static final String BETA_CHROME_PACKAGE = "com.chrome.beta";
    private static final String DEV_CHROME_PACKAGE = "com.chrome.dev";
    private static final String LOCAL_CHROME_PACKAGE = "com.google.android.apps.chrome";
    private static final String BETA_SAMSUNG_PACKAGE = "com.sec.android.app.sbrowser.beta";
    private static final String STABLE_SAMSUNG_PACKAGE = "com.sec.android.app.sbrowser";
    private static final String ACTION_CUSTOM_TABS_CONNECTION =
            "android.support.customtabs.action.CustomTabsService";
    /**
     * Lowest Chrome major version accepted, where the major version is the text of versionName
     * before the first dot; "48.0.1" gives 48 and passes.
     */
    private static final int FIRST_WORKING_CHROME_CUSTOMTAB_VERSION = 48;
    /**
     * Lowest accepted Samsung major version, read from versionName the same way as for Chrome.
     */
    private static final int FIRST_WORKING_SAMSUNG_CUSTOMTAB_VERSION = 5;
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomTabBrowserHelper.class);
    //Example blacklisting
    private static final ArrayList<Integer> CHROME_VERSION_BLACKLIST = new ArrayList<>();

    /**
     * CustomTabsClient returns the first package in the filtered list's order that has a Custom
     * Tabs service, or null when none has one. The true flag stops the library from putting the
     * default handler first on its own, but getAllActionViewHandlers already places it first.
     */
    public static String getCustomTabPackageName(Context ctx) {
        List<String> actionViewHandlerList = getAllActionViewHandlers(ctx);
        List<String> customtabFilteredList = blacklistFiltering(ctx, actionViewHandlerList);

        return CustomTabsClient.getPackageName(ctx, customtabFilteredList, true);
    }

    /**
     * Keeps the input order. A Chrome or Samsung name is kept once for each INSTALLED entry with
     * the same name, and any other name is copied through, duplicates included. Example: for
     * [com.android.chrome, com.android.chrome, org.example.browser] with Chrome labelled OLD, the
     * result is [org.example.browser].
     */
    public static List<String> blacklistFiltering(Context ctx, List<String> actionViewHandlerList) {
        ArrayList<String> outputList = new ArrayList<>();
        // The labels are rebuilt on every call by querying the package manager again.
        List<BrowserInfo> browserInfoList = getBlacklistedBrowsersInfo(ctx);

        for (String pkgName : actionViewHandlerList) {
            // Matching is by substring, so any name that contains one of the known package names
            // counts as that browser.
            if (isPackageNameChrome(pkgName) || isPackageNameSamsung(pkgName)) {
                for (BrowserInfo browserInfo : browserInfoList) {
                    if (browserInfo.getPackageName().equals(pkgName) && browserInfo.getBrowserStatus().equals(BrowserStatus.INSTALLED)) {
                        outputList.add(pkgName);
                    }
                }
            } else {
                outputList.add(pkgName);
            }
        }
        return outputList;
    }

    /**
     * Binds to the chosen browser's Custom Tabs service to warm it up before a tab is opened. This
     * is skipped when no package qualifies.
     */
    public static void initCustomTab(Context ctx) {
        String pkgName = getCustomTabPackageName(ctx);
        if (pkgName != null && !pkgName.isEmpty())
            CustomTabsClient.connectAndInitialize(ctx, pkgName);
    }

    /**
     * Maps the status to the action CustomTabActivity is started with. OLD gives the update action
     * and DISABLED the enable action. Every other status, INSTALLED and NOT_INSTALLED included,
     * gives the install action. The uri and request id travel as extras.
     */
    public static void showChromeError(Context ctx, Request camRequest, BrowserInfo browserInfo, Uri uri) {
        Intent intent = new Intent(ctx, CustomTabActivity.class);

        if (browserInfo.getBrowserStatus().equals(BrowserStatus.OLD)) {
            intent.setAction("CHROME_UPDATE_ACTION");
        } else if (browserInfo.getBrowserStatus().equals(BrowserStatus.DISABLED)) {
            intent.setAction("CHROME_ENABLE_ACTION");
        } else {
            intent.setAction("CHROME_INSTALL_ACTION");
        }

        // NEW_TASK is required when an activity is started from a context that is not an Activity,
        // such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uri", uri);
        intent.putExtra("requestId", camRequest.getRequestId());
        ctx.startActivity(intent);
    }

    /**
     * Passes the page, the browser package and the request id to CustomTabActivity under the open
     * action; the package goes in the "package" extra.
     */
    public static void openCustomTabActivity(Context ctx, Uri uri, String pkgName, Request camRequest) {
        Intent intent = new Intent(ctx, CustomTabActivity.class);
        intent.setAction("CUSTOM_TAB_OPEN_ACTION");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("requestId", camRequest.getRequestId());
        intent.putExtra("package", pkgName);
        intent.putExtra("uri", uri);

        ctx.startActivity(intent);
    }

    /**
     * Picks the entry that best describes the device: the first INSTALLED one in list order, else
     * the stable Chrome entry whatever its status, else a new NOT_INSTALLED stable Chrome entry.
     * Example: with only a beta Chrome labelled OLD, neither loop matches and NOT_INSTALLED is
     * returned.
     */
    public static BrowserInfo getBrowserInfo(Context ctx) {
        List<BrowserInfo> browserInfos = getBlacklistedBrowsersInfo(ctx);

        for (BrowserInfo info : browserInfos) {
            if (info.getBrowserStatus().equals(BrowserStatus.INSTALLED)) {
                return info;
            }
        }

        // This is an exact comparison, unlike the substring checks, so only the stable Chrome
        // package matches here.
        for (BrowserInfo info : browserInfos) {
            if (info.getPackageName().equals("com.android.chrome")) {
                return info;
            }
        }

        return new BrowserInfo(BrowserStatus.NOT_INSTALLED, "com.android.chrome");
    }

    private static boolean isPackageNameChrome(String pkgName) {
        return pkgName.contains(STABLE_CHROME_PACKAGE) || pkgName.contains(BETA_CHROME_PACKAGE) ||
                pkgName.contains(DEV_CHROME_PACKAGE) ||
                pkgName.contains(LOCAL_CHROME_PACKAGE);
    }

    /**
     * With the blacklist empty, only the lower bound applies: 47 fails and 48 passes.
     */
    private static boolean isChromeVersionValid(int majorVersion) {
        return majorVersion >= FIRST_WORKING_CHROME_CUSTOMTAB_VERSION && !CHROME_VERSION_BLACKLIST.contains(majorVersion);
    }

    private static boolean isPackageNameSamsung(String pkgName) {
        return pkgName.contains(STABLE_SAMSUNG_PACKAGE) || pkgName.contains(BETA_SAMSUNG_PACKAGE);
    }

    private static boolean isSamsungVersionValid(int majorVersion) {
        return majorVersion >= FIRST_WORKING_SAMSUNG_CUSTOMTAB_VERSION;
    }

    //Returns all apps which handle the VIEW intent, the default handler first
    private static List<String> getAllActionViewHandlers(Context ctx) {
        LOGGER.info("get all action view handlers");

        List<String> outputList = new ArrayList<>();
        List<ResolveInfo> perfectList;
        perfectList = new ArrayList<>();

        PackageManager pm = ctx.getPackageManager();
        // A fixed http URL serves as a probe; any app registered for web links resolves it.
        Intent actionViewIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.example.com"));

        // Without a package manager the list stays empty.
        if (pm != null) {
            // resolveActivity gives the default handler, which is added first. The query below can
            // list the same package again, so the result can hold duplicates.
            final ResolveInfo first = pm.resolveActivity(actionViewIntent, 0);

            if (first != null) {
                outputList.add(first.activityInfo.packageName);
            }

            // From Marshmallow on, MATCH_ALL asks for every matching activity without platform
            // filtering of the results; older versions pass flag 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                perfectList = pm.queryIntentActivities(actionViewIntent, PackageManager.MATCH_ALL);
            } else {
                perfectList = pm.queryIntentActivities(actionViewIntent, 0);
            }

            for (ResolveInfo info : perfectList) {
                outputList.add(info.activityInfo.packageName);
            }
        }
        return outputList;
    }

    /**
     * Builds at most one entry per enabled VIEW activity that belongs to Chrome or Samsung, plus
     * DISABLED entries for such packages found only among disabled components. Other browsers
     * never appear. A package with several matching activities can appear more than once.
     */
    private static List<BrowserInfo> getBlacklistedBrowsersInfo(Context ctx) {
        LOGGER.info("get browsers packagenames whit customtab support");

        List<BrowserInfo> outputList = new ArrayList<>();
        List<ResolveInfo> activites = new ArrayList<>();
        List<ResolveInfo> disabledList = new ArrayList<>();
        PackageManager packageManager = ctx.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.example.com"));

        if (packageManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activites = packageManager.queryIntentActivities(viewIntent, PackageManager.MATCH_ALL);
            } else {
                activites = packageManager.queryIntentActivities(viewIntent, 0);
            }

            // Also query disabled components to detect browsers the user has disabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                disabledList = packageManager.queryIntentActivities(viewIntent,  PackageManager.MATCH_DISABLED_COMPONENTS);
            }
        }

        for (ResolveInfo info : activites) {
            // Checks whether the same package exports a Custom Tabs service. If it does not, a
            // Chrome or Samsung browser is labelled OLD in the else branch below.
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            final ResolveInfo resolved = packageManager.resolveService(serviceIntent, 0);

            if (resolved != null) {
                try {
                    PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(
                            resolved.serviceInfo.packageName, 0);

                    if (!StringUtils.isEmpty(pkgInfo.versionName)) {
                        // The major version is the text before the first dot, so "90.0.4430" gives
                        // 90. A non-numeric part such as "beta" throws NumberFormatException,
                        // which is logged, and the package gets no entry. An empty versionName
                        // also adds nothing.
                        String[] versions = pkgInfo.versionName.split(Pattern.quote("."));
                        if (versions != null && versions.length > 0) {
                            int mainVersion = Integer.valueOf(versions[0]);

                            // Chrome is tested before Samsung. A Samsung browser at major 60
                            // passes the Chrome version check but fails the Chrome name check,
                            // falls through to the Samsung tests and is labelled INSTALLED. Chrome
                            // at major 47 is labelled OLD.
                            if (isChromeVersionValid(mainVersion) && isPackageNameChrome(pkgInfo.packageName)) {
                                outputList.add(new BrowserInfo(BrowserStatus.INSTALLED, pkgInfo.packageName));
                            } else if (isPackageNameChrome(info.activityInfo.packageName)) {
                                outputList.add(new BrowserInfo(BrowserStatus.OLD, pkgInfo.packageName));
                            } else if (isSamsungVersionValid(mainVersion) && isPackageNameSamsung(pkgInfo.packageName)) {
                                outputList.add(new BrowserInfo(BrowserStatus.INSTALLED, pkgInfo.packageName));
                            } else if (isPackageNameSamsung(info.activityInfo.packageName)) {
                                outputList.add(new BrowserInfo(BrowserStatus.OLD, pkgInfo.packageName));
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LOGGER.error("PackageInfo name not found: ", e);
                } catch (NumberFormatException e) {
                    LOGGER.error("PackageInfo version not valid: ", e);
                }

            } else {
                try {
                    PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(
                            info.activityInfo.packageName, 0);

                    if (isPackageNameChrome(pkgInfo.packageName)) {
                        outputList.add(new BrowserInfo(BrowserStatus.OLD, info.activityInfo.packageName));
                    } else if (isPackageNameSamsung(pkgInfo.packageName)) {
                        outputList.add(new BrowserInfo(BrowserStatus.OLD, info.activityInfo.packageName));
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    LOGGER.error("PackageInfo name not found: ", e);
                }
            }
        }

        // Only Nougat and later fill disabledList; before that no DISABLED entry is ever produced.
        // A disabled package is recorded only when no enabled activity of the same package was
        // found above.
        for (ResolveInfo info : disabledList) {
            boolean exists = false;
            for (ResolveInfo activity : activites) {
                if (activity.activityInfo.packageName.equals(info.activityInfo.packageName)) {
                    exists = true;
                }
            }

            if (!exists && isPackageNameChrome(info.activityInfo.packageName)) {
                outputList.add(new BrowserInfo(BrowserStatus.DISABLED, info.activityInfo.packageName));
            } else if (!exists && isPackageNameSamsung(info.activityInfo.packageName)) {
                outputList.add(new BrowserInfo(BrowserStatus.DISABLED, info.activityInfo.packageName));
            }
        }

        return outputList;
    }

    /**
     * Returns true when at least one activity resolves an http VIEW intent, and false for an empty
     * or null result.
     */
    public static boolean webBrowserExists(Context ctx) {
        Uri ux = Uri.parse("http://www.example.com");
        Intent intent = new Intent(Intent.ACTION_VIEW, ux);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, ctx.getPackageName());
        intent.setData(ux);
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> activites;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activites = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        } else {
            activites = pm.queryIntentActivities(intent, 0);
        }
        return activites != null && activites.size() > 0;
    }
}
