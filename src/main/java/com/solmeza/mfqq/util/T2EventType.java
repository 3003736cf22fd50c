/*
 * Carries one message string, set when constructed and replaceable through its setter.
 */
package com.solmeza.mfqq.util;

/**
 * T2事件
 */
public class T2EventType {
	String T2Msg;
	public T2EventType(String message) {
		T2Msg=message;
	}
	public String getT2Msg() {
		return T2Msg;
	}
	public void setT2Msg(String t2Msg) {
		T2Msg = t2Msg;
	}
	
}
