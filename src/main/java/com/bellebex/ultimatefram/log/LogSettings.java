/*
 * Process-wide singleton, created when the class loads, that holds the default log level. The
 * level starts at VERBOSE, so every entry passes.
 */
package com.bellebex.ultimatefram.log;

import android.util.Log;

/**
 * <b>功能：</b>日志设置<br>
 */
public final class LogSettings {
	private static final LogSettings settings = new LogSettings();

	/**
	 * 默认日志等级（android.util.Log 的等级），低于此等级的日志不输出
	 */
	private int level = Log.VERBOSE;

	private LogSettings() {
	}

	public static LogSettings getSettings() {
		return settings;
	}

	public int getLevel() {
		return level;
	}
}
