/*
 * Accepts only 11 digits that start with 1 followed by 3 to 9, after trimming; null is rejected.
 */
package com.solmeza.mfqq.util;

import java.util.regex.Pattern;

/**
 * 手机号格式校验（中国大陆）
 */
public class PhoneFormatCheckUtils {
	private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isPhoneLegal(String str) {
		return str != null && CHINA_PHONE.matcher(str.trim()).matches();
	}
}
