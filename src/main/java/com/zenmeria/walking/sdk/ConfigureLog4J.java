/*
 * Sets up log4j file logging in an sdk-log folder under the app's external files directory. The
 * public configure passes the default file name to the private overload. That overload builds the
 * full path and uses it both for a LogConfigurator and for a daily rolling appender attached to
 * the root logger. getLogDirPath derives the same folder for callers. When external storage is not
 * mounted, the base directory is null and both entry points give up.
 */
package com.zenmeria.walking.sdk;

import android.content.Context;
import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class ConfigureLog4J {
	private static String logFile  = "sdk-log";
	private static String sdkLogFolder = "/sdk-log";

	public static void configure(Context ctx) {
		
		configure(ctx, logFile);
	}
    /**
     * The path is built as base + "/sdk-log" + separator + fileName, so a base of /ext/files gives
     * /ext/files/sdk-log/sdk-log.
     */
    private static void configure(Context ctx, String fileName) {
    	String dirPath = getAvailableDirectory(ctx);

		if(dirPath == null || dirPath.isEmpty()) return;
		
		dirPath = dirPath+sdkLogFolder;
		
    	String logFileName = dirPath + File.separator + fileName;
    	
        final LogConfigurator logConfigurator = new LogConfigurator();
        
        logConfigurator.setFileName(logFileName);
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        logConfigurator.setMaxFileSize(1024 * 1024 * 5);
        logConfigurator.setImmediateFlush(true);
        // With the library's own file appender off, writing to the file is left to the
        // DailyRollingFileAppender built below.
        logConfigurator.setUseFileAppender(false);
        logConfigurator.configure();
        
        PatternLayout patternLayout = new PatternLayout();
        String conversionPattern = "%d %-5p [%c{2}]-[%L] %m%n";
        patternLayout.setConversionPattern(conversionPattern);
 
        DailyRollingFileAppender rollingAppender = new DailyRollingFileAppender();
        rollingAppender.setFile(logFileName);
        // At each day change the current file is renamed with an underscore, the date and ".log"
        // appended, and a fresh file is started under the plain name.
        rollingAppender.setDatePattern("'_'yyyy-MM-dd'.log'");// log每天记一次
        rollingAppender.setLayout(patternLayout);
        // activateOptions opens the file, so it must come after the file, date pattern and layout
        // are set.
        rollingAppender.activateOptions();
        
        Logger rootLogger = Logger.getRootLogger();
        rootLogger.addAppender(rollingAppender);
    }

    public static String getLogDirPath(Context ctx) {
    	String dirPath = getAvailableDirectory(ctx);

		// Unlike configure, which returns silently, this reports the unmounted case to the caller
		// as null.
		if(dirPath == null || dirPath.isEmpty()) return null;
		
		dirPath = dirPath+sdkLogFolder;
    	
    	return dirPath;
    }
    
	private static String getAvailableDirectory(Context mApplicationContext) {
		String outDir = null;
		
		// If SD Card is Mounted
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			outDir = "" + mApplicationContext.getExternalFilesDir(null);
			// Only the base directory is created here. The sdk-log subfolder is appended later by
			// the callers.
			File dir = new File(outDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return outDir;
	}
}
