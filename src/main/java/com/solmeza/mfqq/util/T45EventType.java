/*
 * Carries one string as a T45 event, read back through getStr.
 */
package com.solmeza.mfqq.util;

/**
 * T45事件（血压）
 */
public class T45EventType {
	String str;

	public T45EventType(String str) {
		this.str = str;
	}

	public String getStr() {
		return str;
	}
}
