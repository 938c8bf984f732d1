/*
 * Looks up the app's own PackageInfo through the PackageManager and returns its versionName, or
 * its versionCode as a decimal string. Both getters share that lookup, which turns the checked
 * NameNotFoundException into an IllegalStateException.
 */
package com.brinorel.athletics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version as the manifest gives it.
 */
public class VersionInfo {
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static String getVersionCode(Context context) {
		return String.valueOf(getPackageInfo(context).versionCode);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app always finds its own package.
			throw new IllegalStateException(e);
		}
	}
}
