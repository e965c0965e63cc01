/*
 * Holds three permission name strings as constants in the nested permission class, for code that
 * needs them.
 */
package com.oppo.wearable;

public final class Manifest {
	public static final class permission {
		public static final String ACCESS_DOWNLOAD_MANAGER="android.permission.ACCESS_DOWNLOAD_MANAGER";
		public static final String SHARE="com.baidu.permission.SHARE";
		public static final String OCLICK="com.oppo.permission.OCLICK";
	}
}
