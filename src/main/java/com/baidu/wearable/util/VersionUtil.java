/*
 * Returns the app's version name cut at the first '-' or '\0', whichever comes first, and returns
 * it whole when neither is present. Example: "1.2.3-beta" becomes "1.2.3". When the package lookup
 * throws NameNotFoundException, it returns an empty string.
 */
package com.baidu.wearable.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtil {
    public static String getApkVersionName(Context ctx) {
        String s = "";
        try {
            String strPackageName = ctx.getPackageName();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(strPackageName, 0);
            int nSep = pi.versionName.indexOf('-');
            int nSepZ = pi.versionName.indexOf('\0');
            s = nSep != -1 ? (nSepZ != -1 ? nSep < nSepZ ? pi.versionName.substring(0, nSep)
                : pi.versionName.substring(0, nSepZ)
                : pi.versionName.substring(0, nSep)) : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return s;
    }
}
