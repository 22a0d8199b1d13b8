/*
 * Starts a daemon thread that logs the JVM's maximum heap once, then logs used, free and total
 * heap every intervalSeconds until the thread is interrupted.
 */
package com.welrania.utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MemoryObserver
{
	private final static Logger log = LogManager.getLogger(MemoryObserver.class);

	/**
	 * Observes the memory by printing out memory usage periodically.
	 */
	public void start(final int intervalSeconds)
	{
		final Thread t = new Thread(() -> {
			try {
				final Runtime runtime = Runtime.getRuntime();
				final long maxMem = runtime.maxMemory();
				log.info("max RAM: " + maxMem / 1024 / 1024 + "MB");
				while (true)
				{
					final long totalMem = runtime.totalMemory();
					final long freeMem = runtime.freeMemory();
					final long usedMem = totalMem - freeMem;
					// Dividing by 1024 twice truncates to whole megabytes, so 1.9 MB logs as 1MB.
					log.info("used RAM: " + usedMem / 1024 / 1024 + "MB   free: " + freeMem / 1024 / 1024 + "MB  total: " + totalMem / 1024 / 1024 + "MB");
					// Sleep until the next check.
					Thread.sleep(intervalSeconds * 1000L);
				}
			} catch (final InterruptedException e)
			{
				log.error("MemoryObserver got interrupted, shutting down now.");
				e.printStackTrace();
			}
		}, "MemoryObserver");
		// As a daemon, the thread does not keep the JVM alive, and each call to start launches
		// another one.
		t.setDaemon(true);
		t.start();
	}

}
