/*
 * Static logging adapter that routes every call to one shared DefaultLogPrinter. The short methods
 * d, e, i, v, w, wtf, json and xml forward only while UltimateApplication.isDebug() is true and
 * are dropped otherwise. The t overloads hand back a printer from withTagAndLevel for tagged or
 * levelled output, and calls made on that returned printer are not gated by the debug check here.
 */
package com.bellebex.ultimatefram.log;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.util.UltimateUtils;

/**
 * 日志类（适配器）
 */
public final class UltimateLogger {

	private final static LogPrinter printer = new DefaultLogPrinter();

	private UltimateLogger() {
		UltimateUtils.isInitInApp(UltimateApplication.getAppInstance());
	}

	/**
	 * 根据标签定制默认日志等级
	 * 
	 * @param tag
	 * @return
	 */
	public static LogPrinter t(String tag) {
		// Keeps the level from the global LogSettings, so only the tag changes.
		return printer.withTagAndLevel(tag, LogSettings.getSettings().getLevel());
	}

	/**
	 * 根据等级定制日志类
	 * 
	 * @param level
	 * @return
	 */
	public static LogPrinter t(int level) {
		// Passes a null tag and leaves the tag choice to the printer.
		return printer.withTagAndLevel(null, level);
	}

	/**
	 * 根据标签和日志等级定制日志类
	 * 
	 * @param tag
	 * @param level
	 * @return
	 */
	public static LogPrinter t(String tag, int level) {
		return printer.withTagAndLevel(tag, level);
	}

	public static void d(String message, Object... args) {
		if (UltimateApplication.isDebug()) {
			printer.debug(message, args);
		}
	}

	public static void e(String message, Object... args) {
		// Uses the throwable variant with null, since LogPrinter has no error method without a
		// throwable.
		if (UltimateApplication.isDebug())
			printer.errorWithThrowable(null, message, args);
	}

	public static void e(Throwable throwable, String message, Object... args) {
		if (UltimateApplication.isDebug())
			printer.errorWithThrowable(throwable, message, args);
	}

	public static void i(String message, Object... args) {
		if (UltimateApplication.isDebug())
			printer.info(message, args);
	}

	public static void v(String message, Object... args) {
		if (UltimateApplication.isDebug())
			printer.verbose(message, args);
	}

	public static void w(String message, Object... args) {
		if (UltimateApplication.isDebug()) {
			printer.warn(message, args);
		}
	}

	public static void wtf(String message, Object... args) {
		if (UltimateApplication.isDebug()) {
			printer.wtf(message, args);
		}
	}

	public static void json(String json) {
		if (UltimateApplication.isDebug()) {
			printer.json(json);
		}
	}

	public static void xml(String xml) {
		if (UltimateApplication.isDebug()) {
			printer.xml(xml);
		}
	}
}
