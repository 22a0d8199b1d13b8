/*
 * Sets up log4j output for the program. initLogging keeps one earlier copy of the log file, then
 * attaches a file appender to the root logger. It first takes off any appender it attached before,
 * so it can be called again with a new path. redirectStdOutToLog swaps System.out and System.err
 * for streams that log each finished line. The other methods log JVM, OS, classpath and
 * working-directory facts through this class's logger.
 */
package com.welrania.utils.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class LogUtils {

	private static final Logger log = LogManager.getLogger(LogUtils.class);
	

	/**
	 * Each line holds an ISO 8601 timestamp, the level padded to five characters, the caller's
	 * simple class name and source line, then the message and a line break.
	 */
	public static final PatternLayout DEFAULTLOG4JLAYOUT = PatternLayout.newBuilder().withPattern("%d{ISO8601} %5p %C{1}:%L %m%n").build();

	
	
	
	private LogUtils() {
	}
	
	
	public static void initLogging(String logFilename) {

		File f = new File(logFilename);
		// Only one backup is kept: an older name.1 is deleted so that the current log can be
		// renamed to name.1.
		if (f.exists()) {
			// Delete old logfile copy, if there is one
			File oldF = new File(logFilename + ".1");
			if (oldF.exists())
				oldF.delete();

			// Rename existing logfile into ".1" copy
			f.renameTo(oldF);
		} else {
			// getParentFile is null for a bare file name, and then nothing needs creating.
			if (f.getParentFile() != null && !f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
		}
		
		// Setup log4j
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		
		Configuration config = ctx.getConfiguration();

		// An appender of the same name is not added twice, and its open file would be reused, so
		// the one from an earlier call is taken off and stopped first.
		Appender oldAppender = config.getRootLogger().getAppenders().get("logfile.txt");
		config.getRootLogger().removeAppender("logfile.txt");
		if (oldAppender != null) {
			oldAppender.stop();
		}

		// create appender
		boolean appendToExistingFile = false;
		// With append off, the appender starts an empty file. It is started before it is attached,
		// so it can take events at once.
		FileAppender appender = FileAppender.newBuilder().setName("logfile.txt").setLayout(DEFAULTLOG4JLAYOUT)
				.withFileName(logFilename).withAppend(appendToExistingFile).build();
		appender.start();
		
		// Level ALL with no filter passes everything the root logger gets. updateLoggers makes
		// loggers that were already obtained see the new appender.
		config.getRootLogger().addAppender(appender, Level.ALL, null);
		ctx.updateLoggers();
	}
	
	

	public static void redirectStdOutToLog() {
		
		// Standard output is logged at INFO under std.out and standard error at ERROR under
		// err.out. Text after the last newline stays buffered until another newline is written.
		System.setOut(new PrintStream(new StdOut(Level.INFO)));
		System.setErr(new PrintStream(new ErrOut(Level.ERROR)));
		
	}
	
	
	private static class StdOut extends OutputStream {

		private final Logger logger;
		private final int lineEnd = '\n';
		@SuppressWarnings("resource") // Doesn't need to be closed, is memory only
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();
		private final Level level;
		
		public StdOut(Level level) {
			logger = LogManager.getLogger("std.out");
			this.level = level;
		}
		
		@Override
		public void write(int b) throws IOException {
			// Writing 'o', 'k', '\n' logs "ok" and empties the buffer. The newline never becomes
			// part of a message, and the bytes are decoded with the platform default charset.
			if (b == lineEnd) {
				logger.log(level, line.toString());
				line.reset();
			} else {
				line.write(b);
			}
		}
		
	}

	/**
	 * Splits lines the same way as StdOut, but logs under err.out.
	 */
	private static class ErrOut extends OutputStream {

		private final Logger logger;
		private final int lineEnd = '\n';
		@SuppressWarnings("resource") // Doesn't need to be closed, is memory only
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();
		private final Level level;
		
		public ErrOut(Level level) {
			logger = LogManager.getLogger("err.out");
			this.level = level;
		}
		
		@Override
		public void write(int b) throws IOException {
			if (b == lineEnd) {
				logger.log(level, line.toString());
				line.reset();
			} else {
				line.write(b);
			}
		}
		
	}

	public static void logJVM() {
		log.info("JVM: " + System.getProperty("java.version") + "; " + System.getProperty("java.vm.vendor") + "; " + System.getProperty("java.vm.info") + "; " + System.getProperty("sun.arch.data.model") + "-bit");
		log.info("OS: " + System.getProperty("os.name") + "; " + System.getProperty("os.version") + "; " + System.getProperty("os.arch"));
		log.info("CPU cores: " + Runtime.getRuntime().availableProcessors());
		// maxMemory is in bytes, so 2147483648 divided by 1048576 prints as 2048.0MB.
		log.info("max. Memory: " + ((double) Runtime.getRuntime().maxMemory()) / (1024 * 1024) + "MB");
	}

	public static void logClasspath() {
		log.info("Classpath: " + System.getProperty("java.class.path"));
	}

	public static void logWorkingDirectory() {
		log.info("Working Directory: " + System.getProperty("user.dir"));
	}
}
