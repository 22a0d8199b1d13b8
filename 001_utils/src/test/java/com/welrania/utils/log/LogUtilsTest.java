/*
 * Checks that logging set up for a file writes INFO lines there, moves an earlier file aside when
 * set up again, and receives both redirected standard output and the memory observer's figures.
 * Each assertion polls the file instead of reading it once.
 */
package com.welrania.utils.log;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.welrania.utils.MemoryObserver;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogUtilsTest {

	@TempDir
	Path dir;

	/**
	 * Polls up to 100 times with 50 ms pauses, about five seconds in all, and returns false if the
	 * text never appears.
	 */
	private static boolean waitFor(Path file, String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (Files.readString(file).contains(text)) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	void initLoggingWritesInfoAndKeepsTheEarlierFile() throws Exception {
		// The folders do not exist yet, so initLogging has to create them.
		Path file = dir.resolve("new/folder/run.log");
		LogUtils.initLogging(file.toString());
		LogManager.getLogger(LogUtilsTest.class).info("first run line");
		assertTrue(waitFor(file, " INFO LogUtilsTest:"));
		assertTrue(waitFor(file, "first run line"));

		// Setting up the same path again moves the first run's log to run.log.1 and starts the
		// file empty.
		LogUtils.initLogging(file.toString());
		LogManager.getLogger(LogUtilsTest.class).info("second run line");
		assertTrue(waitFor(file, "second run line"));
		assertFalse(Files.readString(file).contains("first run line"));
		assertTrue(Files.readString(dir.resolve("new/folder/run.log.1")).contains("first run line"));
	}

	@Test
	void stdOutLinesAndMemoryFiguresReachTheLog() throws Exception {
		Path file = dir.resolve("out.log");
		LogUtils.initLogging(file.toString());
		PrintStream out = System.out;
		PrintStream err = System.err;
		try {
			LogUtils.redirectStdOutToLog();
			System.out.println("printed to stdout");
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertTrue(waitFor(file, " INFO"));
		assertTrue(waitFor(file, "printed to stdout"));

		// Only the "used RAM: " prefix is checked, not the figures after it.
		new MemoryObserver().start(1);
		assertTrue(waitFor(file, "used RAM: "));
	}
}
