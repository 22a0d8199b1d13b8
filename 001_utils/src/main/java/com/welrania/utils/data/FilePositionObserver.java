package com.welrania.utils.data;

/**
 * Notified of the file position of a file or stream being read from.
 */
public interface FilePositionObserver {

    /**
     * The file position has been updated.
     * 
     * @param pos
     *            The current file position, or -1 if not reading.
     * @param fileSize
     *            The total size of the file, or -1 if unknown.
     * @param isReading
     *            True if the file is being actively read.
     */
    void filePosition(long pos, long fileSize, boolean isReading);
}
