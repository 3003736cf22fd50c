/*
 * Compares dotted version strings number by number, and reads the app's own version name,
 * returning "0" when the package lookup fails.
 */
package com.solmeza.mfqq.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本号比较
 */
public class CompareVersion {

	/**
	 * 逐段比较 "1.2.10" 形式的版本号
	 *
	 * @return 1 version1 较新，-1 version2 较新，0 相同
	 */
	public static int compareVersion(String version1, String version2) {
		String[] v1 = version1.trim().split("\\.");
		String[] v2 = version2.trim().split("\\.");
		// Missing segments count as 0, so "1.2" equals "1.2.0"; the first segment that differs
		// decides the result.
		for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
			int a = i < v1.length ? parse(v1[i]) : 0;
			int b = i < v2.length ? parse(v2[i]) : 0;
			if (a != b) {
				return a > b ? 1 : -1;
			}
		}
		return 0;
	}

	private static int parse(String part) {
		// Non-digits are dropped, so "3b" reads as 3 and "beta" as 0. A digit run beyond int range
		// makes parseInt throw.
		String digits = part.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}
}
