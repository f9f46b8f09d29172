/*
 * Holds two independent fair read-write locks for one cache key, one guarding the memory entry and
 * one its file, and exposes each lock, its read and write views and a condition from each write
 * lock.
 */
package com.lanvoto.common.cache;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

/**
 * 内存及外存读写锁<br>
 */
public class RwCacheLock {

    // 内存缓存锁
    private ReentrantReadWriteLock memoryLock = new ReentrantReadWriteLock(true);
    /**
     * Views are taken once so every caller for this key gets the same ReadLock and WriteLock
     * objects.
     */
    private ReadLock memoryReadLock = memoryLock.readLock();
    private WriteLock memoryWriteLock = memoryLock.writeLock();
    /**
     * Belongs to the write lock, so it can only be signalled while that write lock is held.
     */
    private Condition memoryWriteCondition = memoryWriteLock.newCondition();

    // 外存储缓存锁
    private ReentrantReadWriteLock fileLock = new ReentrantReadWriteLock(true);
    private ReadLock fileReadLock = fileLock.readLock();
    private WriteLock fileWriteLock = fileLock.writeLock();
    private Condition fileWriteCondition = fileWriteLock.newCondition();


    public ReentrantReadWriteLock getMemoryLock() {
        return memoryLock;
    }


    public ReadLock getMemoryReadLock() {
        return memoryReadLock;
    }


    public WriteLock getMemoryWriteLock() {
        return memoryWriteLock;
    }


    public Condition getMemoryWriteCondition() {
        return memoryWriteCondition;
    }


    public ReentrantReadWriteLock getFileLock() {
        return fileLock;
    }


    public ReadLock getFileReadLock() {
        return fileReadLock;
    }


    public WriteLock getFileWriteLock() {
        return fileWriteLock;
    }


    public Condition getFileWriteCondition() {
        return fileWriteCondition;
    }
}
