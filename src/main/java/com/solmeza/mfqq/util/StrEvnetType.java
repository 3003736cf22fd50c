package com.solmeza.mfqq.util;

/**
 * A string for the watch link with a tag: "" = data from the watch, otherwise the screen that sends a query.
 */
public class StrEvnetType {
	String str;
	String tag;

	public StrEvnetType(String str, String tag) {
		this.str = str;
		this.tag = tag;
	}

	public String getStr() {
		return str;
	}

	public String getTag() {
		return tag;
	}
}
