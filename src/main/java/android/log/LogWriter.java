/*
 * Static logging front end in which every overload funnels into log(level, text). That method
 * drops null text and Debug-level messages and forwards the rest to the installed ISdkLog. It also
 * prints to logcat when no ISdkLog is installed or isDebug is true. Tag overloads build "tag:
 * text" first and Throwable overloads append the stack trace, so the sink receives one finished
 * string.
 */
package android.log;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Locale;

public class LogWriter {
	private static final String TAG_FORMAT="%s: %s";
	private static final String FEEDBACK_DEBUG = "NEMO_UI";
	/**
	 * Null until setLogImpl runs; while null, every kept message goes only to logcat.
	 */
	private static ISdkLog logImpl = null;
	private static boolean isDebug = false;

	/**
	 * Replaces any earlier sink; passing null sends later messages to logcat only.
	 */
	public static void setLogImpl(Context context, ISdkLog logImpl) {
		LogWriter.logImpl = logImpl;
	}

	public static void log(LogLevel level, String text) {
		// Debug is rejected here, so every debug(...) overload produces no output anywhere.
		if (text == null || LogLevel.LogLevel_Debug == level)
			return;
		if (logImpl != null) {
			logImpl.log(level, text);
		}
		// With a sink installed and isDebug false, error("x") reaches only the sink; with no sink
		// it prints "(83452) - x", the prefix being milliseconds since boot.
		if (!isDebug && logImpl != null)
			return;
		StringBuffer sb = new StringBuffer();
		sb.append("(").append(SystemClock.elapsedRealtime()).append(") - ")
				.append(text);
		String log = sb.toString();
		switch (level) {
		case LogLevel_Error:
			Log.e(FEEDBACK_DEBUG, log);
			break;
		case LogLevel_Warn:
			Log.w(FEEDBACK_DEBUG, log);
			break;
		case LogLevel_Info:
			Log.i(FEEDBACK_DEBUG, log);
			break;
		case LogLevel_Debug:
			Log.d(FEEDBACK_DEBUG, log);
			break;
		default:
			break;
		}

	}

	public static void log(LogLevel level, String tag, String text) {
		// A null text still becomes "tag: null" here, so unlike log(level, text) it is not
		// dropped; error("Net", "timeout") logs "Net: timeout".
		log(level, String.format(Locale.US,TAG_FORMAT, tag, text));
	}

	public static void log(LogLevel level, String tag, String text, Throwable tr) {
		String text2 = String.format(Locale.US,TAG_FORMAT, tag, text);
		// The trace is appended with no separator; for a null Throwable Log.getStackTraceString
		// gives an empty string.
		log(level, text2 + Log.getStackTraceString(tr));
	}

	public static void log(LogLevel level, String text, Throwable tr) {
		log(level, text + Log.getStackTraceString(tr));
	}

	public static void info(String text) {
		log(LogLevel.LogLevel_Info, text);
	}

	
	public static void info(String tag,String text) {
		log(LogLevel.LogLevel_Info, tag,text);
	}

	public static void info(String tag,String text, Throwable tr) {
		log(LogLevel.LogLevel_Info, tag, text, tr);
	}

	public static void info(String text, Throwable tr) {
		log(LogLevel.LogLevel_Info, text, tr);
	}

	public static void debug(String text) {
		log(LogLevel.LogLevel_Debug, text);
	}

	public static void debug(String tag, String text) {
		log(LogLevel.LogLevel_Debug, tag, text);
	}

	public static void debug(String tag, String text, Throwable tr) {
		log(LogLevel.LogLevel_Debug, tag, text, tr);
	}

	public static void debug(String text, Throwable tr) {
		log(LogLevel.LogLevel_Debug, text, tr);
	}

	public static void warn(String text) {
		log(LogLevel.LogLevel_Warn, text);
	}

	public static void warn(String tag, String text) {
		log(LogLevel.LogLevel_Warn, tag, text);
	}

	public static void warn(String tag, String text, Throwable tr) {
		log(LogLevel.LogLevel_Warn, tag, text, tr);
	}

	public static void warn(String text, Throwable tr) {
		log(LogLevel.LogLevel_Warn, text, tr);
	}

	public static void error(String text) {
		log(LogLevel.LogLevel_Error, text);
	}

	public static void error(String tag,String text) {
		log(LogLevel.LogLevel_Error, tag,text);
	}
	
	public static void error(String tag, String text, Throwable tr) {
		log(LogLevel.LogLevel_Error, tag, text, tr);
	}

	public static void error(String text, Throwable tr) {
		log(LogLevel.LogLevel_Error, text, tr);
	}
	
	public static void mzd(String text) {
		info("mzd",text);
	}


}
