/*
 * Holds permission name strings as constants, grouped in a nested permission class for lookup.
 */
package com.oppo.sportdetector;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER = "android.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String OCLICK = "com.oppo.permission.OCLICK";
    }
}
