/*
 * Reads this app's own versionName through the application context's PackageManager and gives
 * callers a non-null string in every case.
 */
package net.melvono.fusiontel.util;

import android.content.Context;
import android.content.pm.PackageManager;

import net.melvono.fusiontel.VippieApplication;

public final class VersionUtil {
    private VersionUtil() {
    }

    /**
     * The versionName from the manifest, or "" when the package can't be read.
     */
    public static String getVersionName() {
        Context context = VippieApplication.getAppContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none; that case and a failed package
            // lookup both become the empty string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
