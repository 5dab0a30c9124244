/*
 * Writes timestamped log lines to the platform log and to a per-day file, through one shared
 * instance. Every level method goes through printLog, which calls openFile to open a writer for
 * today's date. It then prefixes the message with the time and the calling class, method and line
 * read from the stack, appends it and flushes. With no context or no mounted external storage, no
 * writer opens and messages are dropped, even from the platform log.
 */
package com.zenmeria.walking.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

	enum Level {
		DEBUG, WARN, INFO, ERROR;
	}

	private static final String LOG_DIR = "/sdk-log/";

	private static Logger _instance = null;

	/**
	 * Stack index of the frame reported as the origin; it skips the stack-capture, printLog and
	 * level-method frames, so adding a wrapper layer shifts the reported caller.
	 */
	private final int depth = 4;

	private BufferedWriter _bufferedWriter;

	/**
	 * Day string of the open file, compared with today's in openFile to roll over.
	 */
	private String _logDate;

	private Context _context;

	private SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	private SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * Only the first context is kept; later ones are ignored.
	 */
	public static synchronized Logger getInstance(Context context) {
		if (_instance == null) {
			_instance = new Logger();
		}
		_instance.setApplicationContext(context);
		return _instance;
	}

	public static synchronized Logger instance() {
		if (_instance == null) {
			_instance = new Logger();
		}
		return _instance;
	}

	public void setApplicationContext(Context context) {
		if (_context == null) {
			_context = context;
		}
	}

	public void debug(final String msg) {
		printLog(Logger.Level.DEBUG, msg,null);
	}

	public void warn(final String msg) {
		printLog(Logger.Level.WARN, msg,null);
	}

	public void info(final String msg) {
		printLog(Logger.Level.INFO, msg,null);
	}

	public void error(final String msg) {
		printLog(Logger.Level.ERROR, msg,null);
	}

	public void error(final String msg, final Throwable throwable){
		printLog(Logger.Level.ERROR, msg,throwable);
	}

	/**
	 * A failed write closes the file, so the next message reopens it through openFile.
	 */
	private synchronized void printLog(final Level level, final String msg, final Throwable throwable) {
		openFile();
		if (_bufferedWriter != null) {
			try {
				StackTraceElement[] e = Thread.currentThread().getStackTrace();
				String trace = getTrace(e);
				String log = String.format("%s[%s] %s", trace, level, msg);
				Log.d(Logger.class.getSimpleName(), log);
				_bufferedWriter.append(log);
				_bufferedWriter.newLine();
				if (throwable != null){
					_bufferedWriter.append(formatThrowable(throwable));
					_bufferedWriter.newLine();
				}
				_bufferedWriter.flush();
			} catch (final Throwable e) {
				closeFile();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reopens when there is no writer or the day changed, e.g. the first message after midnight
	 * opens a file named by the new day. Append mode lets a restart on the same day continue that
	 * file. If no path can be built, the current writer stays.
	 */
	private synchronized void openFile() {
		String nowStr = dateFmt.format(new Date());
		if (!(_logDate != null && _bufferedWriter != null && nowStr
				.equals(_logDate))) {
			File file = getLogFile(nowStr);
			if (file != null) {

				if (_bufferedWriter != null) {
					try {
						_bufferedWriter.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
				try {
					_bufferedWriter = new BufferedWriter(new FileWriter(file,
							true));
					_logDate = nowStr;
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clearing _logDate too forces the next openFile to build a new writer.
	 */
	public synchronized void closeFile() {
		if (_bufferedWriter != null) {
			try {
				_bufferedWriter.close();
			} catch (Exception e) {

			}
			_bufferedWriter = null;
		}
		_logDate = null;
	}

	@Nullable
	public File getLogFile(final String name) {
		File file = null;
		String dirPath = getLogDirPath(_context);
		if (dirPath != null) {
			File folder = new File(dirPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			file = new File(dirPath + name);
		}
		return file;
	}

	/**
	 * Builds "time [class][method][line]", to which printLog appends "[LEVEL] message".
	 */
	private String getTrace(StackTraceElement[] ste) {
		String time = timeFmt.format(new Date());
		return String.format("%s [%s][%s][%s]", time, getClassPackage(ste),
				getMethodName(ste), getLineNumber(ste));
	}

	private String getClassPackage(StackTraceElement[] ste) {
		return ste[depth].getClassName();
	}

	private String getMethodName(StackTraceElement[] ste) {
		return ste[depth].getMethodName();
	}

	private int getLineNumber(StackTraceElement[] ste) {
		return ste[depth].getLineNumber();
	}

	/**
	 * Format a {@link Throwable} and its stack trace into a string.
	 * 
	 * @param throwable
	 *            to process
	 */
	private String formatThrowable(Throwable throwable) {
		StringBuilder sb = new StringBuilder();

		if (throwable != null) {
			sb.append(throwable.toString());

			// One tab-indented "at" line per frame, each preceded by the system line separator.
			String newline = System.getProperty("line.separator");

			StackTraceElement[] stackTrace = throwable.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				StackTraceElement element = stackTrace[i];
				sb.append(newline);
				sb.append("\tat ").append(element.toString());
			}

		}

		return sb.toString();
	}

	@Nullable
	public static String getLogDirPath(Context ctx) {
		String path = null;
		String logPath = getAvailableDirectory(ctx);
		if (logPath != null && !logPath.isEmpty()) {
			path = logPath + LOG_DIR;
		}
		return path;
	}

	@Nullable
	private static String getAvailableDirectory(final Context ctx) {
		String outDir = null;
		if (ctx != null) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				outDir = "" + ctx.getExternalFilesDir(null);
				File file = new File(outDir);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
		}
		return outDir;
	}

}
