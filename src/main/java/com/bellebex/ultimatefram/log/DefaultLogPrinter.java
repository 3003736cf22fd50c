/*
 * Log printer that formats messages and writes them to logcat under a single tag. Every level
 * method goes through log, which drops entries below the printer's level, applies String.format
 * only when arguments are given, and appends a stack trace when one is passed. json and xml
 * pretty-print their input with a two-space indent and log it at debug, or log an error with the
 * raw text if parsing fails. tag and level are final, so withTagAndLevel returns a new printer
 * instead of changing this one.
 */
package com.bellebex.ultimatefram.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * <b>功能：</b>默认日志处理器，输出到 android.util.Log<br>
 */
public class DefaultLogPrinter implements LogPrinter {
	private static final String DEFAULT_TAG = "UltimateLogger";
	private final String tag;
	private final int level;

	public DefaultLogPrinter() {
		// VERBOSE is the lowest Log priority, so the default printer lets every entry through.
		this(DEFAULT_TAG, Log.VERBOSE);
	}

	private DefaultLogPrinter(String tag, int level) {
		// A null tag falls back to the default tag.
		this.tag = tag == null ? DEFAULT_TAG : tag;
		this.level = level;
	}

	@Override
	public LogPrinter withTagAndLevel(String tag, int logLevel) {
		return new DefaultLogPrinter(tag, logLevel);
	}

	@Override
	public void debug(String message, Object... args) {
		log(Log.DEBUG, null, message, args);
	}

	@Override
	public void errorWithThrowable(Throwable throwable, String message, Object... args) {
		log(Log.ERROR, throwable, message, args);
	}

	@Override
	public void info(String message, Object... args) {
		log(Log.INFO, null, message, args);
	}

	@Override
	public void verbose(String message, Object... args) {
		log(Log.VERBOSE, null, message, args);
	}

	@Override
	public void warn(String message, Object... args) {
		log(Log.WARN, null, message, args);
	}

	@Override
	public void wtf(String message, Object... args) {
		log(Log.ASSERT, null, message, args);
	}

	@Override
	public void json(String json) {
		// Null input becomes an empty string. Text that starts with neither { nor [ is logged
		// unchanged at debug.
		String text = json == null ? "" : json.trim();
		try {
			if (text.startsWith("{")) {
				text = new JSONObject(text).toString(2);
			} else if (text.startsWith("[")) {
				text = new JSONArray(text).toString(2);
			}
		} catch (JSONException e) {
			// The text goes in as a format argument, not as the format itself, so a % inside the
			// JSON cannot break the formatting.
			errorWithThrowable(e, "Invalid Json: %s", text);
			return;
		}
		debug(text);
	}

	@Override
	public void xml(String xml) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// INDENT alone does not set the number of spaces. This implementation-specific key
			// asks for 2.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter out = new StringWriter();
			// A null xml makes StringReader throw a NullPointerException, which the catch below
			// logs as invalid XML, with "null" as the text.
			transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
			debug(out.toString());
		} catch (Exception e) {
			errorWithThrowable(e, "Invalid Xml: %s", xml);
		}
	}

	private void log(int priority, Throwable throwable, String message, Object... args) {
		// Log priorities rise from VERBOSE (2) to ASSERT (7). For example, level WARN (5) drops
		// DEBUG (3) and INFO (4).
		if (priority < level) {
			return;
		}
		// A null message becomes "null". With no arguments the message is used as-is, so a literal
		// % in it is printed rather than parsed.
		String text = args != null && args.length > 0 ? String.format(String.valueOf(message), args) : String.valueOf(message);
		if (throwable != null) {
			text += '\n' + Log.getStackTraceString(throwable);
		}
		Log.println(priority, tag, text);
	}
}
