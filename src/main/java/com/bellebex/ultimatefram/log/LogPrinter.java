/*
 * Declares the logging contract that UltimateLogger forwards to: withTagAndLevel yields a printer
 * bound to a tag and level, and the other methods print formatted messages, throwables, JSON or
 * XML.
 */
package com.bellebex.ultimatefram.log;

/**
 * <b>功能：</b>日志处理器接口<br>
 */

public interface LogPrinter {

	LogPrinter withTagAndLevel(String tag, int logLevel);

	void debug(String message, Object... args);

	void errorWithThrowable(Throwable throwable, String message, Object... args);

	void info(String message, Object... args);

	void verbose(String message, Object... args);

	void warn(String message, Object... args);

	void wtf(String message, Object... args);

	void json(String json);

	void xml(String xml);
}
