/*
 * Spreads one long-addressed byte space across a growing list of fixed-size heap ByteBuffers.
 * position selects, and if needed creates, the block for an absolute offset and places the cursor
 * in it; every get and put then acts on that block, and each put records its block and offset as
 * the write mark. getPositionForCapacity reads that mark to find where a value of a given size
 * fits without crossing a block edge. position must come before any get or put, since no block
 * exists until then.
 */
package com.welrania.utils.data;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.StampedLock;

/**
 * Represents an array of {@link ByteBuffer} aligned according to a given block
 * size. Any call will be delegated to the block which is currently used.
 */
public class ScalableByteBuffer {
    private final List<ByteBuffer> buffers = new ArrayList<>();
    private final int blockSize;
    private ByteBuffer block = null;
    private int currentBlockId = -1;
    private int writeBlockId = 0;
    private int writePosition = 0;
    private final StampedLock lock = new StampedLock();
    /**
     * Stamp of the held write lock, kept in a field so that unlock can release it; each lock call
     * must be paired with one unlock.
     */
    private long stamp = 0L;
    
    public ScalableByteBuffer(int blockSize) {
        this.blockSize = blockSize;
    }
    
    public void lock() {
        stamp = lock.writeLock();
    }
    
    public void unlock() {
        lock.unlockWrite(stamp);
    }
    
    public void position(long position) {
        // With blockSize 1024, position 2500 is block 2 at offset 452.
        int blockId = (int)(position / blockSize);
        if (blockId != currentBlockId) {
            loadBlock(blockId);
        }
        int localPosition = (int)(position - blockSize * blockId);
        block.position(localPosition);
    }

    public long getPositionForCapacity(int requiredCapacity) {
        // No block has been loaded yet, so nothing has been written and offset 0 is returned.
        if (block == null) {
            return 0L;
        }
        int currentPosition = writePosition;
        int availableCapacity = blockSize - currentPosition;
        // With blockSize 1024 and the mark at offset 1000 of block 2, 24 bytes remain: a request
        // for 20 gets 3048, while one for 30 skips to 3072, the start of block 3.
        if (availableCapacity >= requiredCapacity) {
            return (long)writeBlockId * blockSize + currentPosition;
        }
        return (long)(writeBlockId + 1) * blockSize;
    }
    
    public void writeBytes(byte[] bytes) {
        // A put never spills into the next block; ByteBuffer throws BufferOverflowException when
        // the block has too little room.
        block.put(bytes);
        updateWritePosition();
    }
    
    public void putByte(byte b) {
        block.put(b);
        updateWritePosition();
    }

    public byte getByte() {
        return block.get();
    }
    
    public void putInt(int i) {
        block.putInt(i);
        updateWritePosition();
    }

    public int getInt() {
        return block.getInt();
    }
    
    public void putLong(long l) {
        block.putLong(l);
        updateWritePosition();
    }
    
    public long getLong() {
        return block.getLong();
    }
    
    public void putFloat(float f) {
        block.putFloat(f);
        updateWritePosition();
    }
    
    public float getFloat() {
        return block.getFloat();
    }
    
    public void putDouble(double d) {
        block.putDouble(d);
        updateWritePosition();
    }
    
    public double getDouble() {
        return block.getDouble();
    }
    
    public void putChar(char ch) {
        block.putChar(ch);
        updateWritePosition();
    }
    
    public char getChar() {
        return block.getChar();
    }
    
    private void loadBlock(int blockId) {
        int blockCount = buffers.size();
        if (blockId >= blockCount) {
            // Creates every missing block up to blockId, so blocks that were skipped over exist as
            // zeroed buffers.
            for (int i = blockCount; i <= blockId; i++) {
                buffers.add(ByteBuffer.allocate(blockSize));
            }
        }
        block = buffers.get(blockId);
        currentBlockId = blockId;
    }
    
    private void updateWritePosition() {
        // The mark follows the last put, even one made after seeking back to an earlier offset.
        writeBlockId = currentBlockId;
        writePosition = block.position();
    }
    
}
