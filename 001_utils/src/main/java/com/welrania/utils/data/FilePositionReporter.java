/*
 * Polls a FileChannel on a daemon thread, passing its position and size to every observer each
 * sleepDelay milliseconds. When the channel closes, the thread is interrupted or a read fails,
 * observers get one last report with position -1 and isReading false.
 */
package com.welrania.utils.data;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of file position updates and notifies observers at regular
 * intervals.
 */
public class FilePositionReporter {

    /**
     * Copy-on-write lets observers be added while the polling thread iterates over them.
     */
    private final List<FilePositionObserver> observers = new CopyOnWriteArrayList<>();
    private final long sleepDelay;

    public FilePositionReporter() {
        this(2_000);
    }

    public FilePositionReporter(long sleepDelay) {
        this.sleepDelay = sleepDelay;
    }

    public void addObserver(FilePositionObserver observer) {
        observers.add(observer);
    }

    public void start(final FileChannel channel) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Kept outside the loop so the final report carries the last size read, or -1 if
                // none was read.
                long size = -1;
                while (channel.isOpen()) {
                    try {
                        long pos = channel.position();
                        size = channel.size();
                        for (FilePositionObserver o : observers) {
                            o.filePosition(pos, size, true);
                        }
                        Thread.sleep(sleepDelay);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                for (FilePositionObserver o : observers) {
                    o.filePosition(-1, size, false);
                }
            }
        };
        // Daemon so an open channel does not keep the JVM alive; each start call spawns its own
        // thread.
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }
}
