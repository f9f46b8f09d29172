/*
 * Hands out one RwCacheLock per key from a concurrent map and wraps its four locks in lock and
 * unlock calls. Each lock call spins on tryLock until acquired; each unlock call signals the write
 * condition where there is one, releases the lock, then runs clearRwLock. Every lock call needs
 * the matching unlock for the same key on the same thread.
 */
package com.lanvoto.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

/**
 * 缓存读写锁<br>
 */
public class RwLockFactory {

    /**
     * Entries are created on first use by getRwLock.
     */
    private Map<String, RwCacheLock> lockEntityMap = new ConcurrentHashMap<String, RwCacheLock>();

    /**
     * 获取读写锁
     */
    public RwCacheLock getRwLock(String base64Key) {
        // A ConcurrentHashMap get is thread-safe, so an existing entry is returned without
        // synchronizing.
        RwCacheLock lockEntity = lockEntityMap.get(base64Key);
        if (lockEntity == null) {
            // The second get under the monitor stops two threads from each storing a different
            // RwCacheLock for one key and then holding unrelated locks. The monitor is the class,
            // shared by every factory instance.
            synchronized (RwLockFactory.class) {
                lockEntity = lockEntityMap.get(base64Key);
                if (lockEntity == null) {
                    lockEntity = new RwCacheLock();
                    lockEntityMap.put(base64Key, lockEntity);
                }
            }
        }
        return lockEntity;
    }


    public void clearRwLock(RwCacheLock rwLockEntity) {
        ReentrantReadWriteLock fileLock = rwLockEntity.getFileLock();
        ReentrantReadWriteLock memoryLock = rwLockEntity.getMemoryLock();

        // getReadHoldCount and getWriteHoldCount count only the current thread's holds, so this
        // checks that the calling thread holds none of the four locks; what other threads hold is
        // not counted.
        if (fileLock.getReadHoldCount() == 0 && memoryLock.getReadHoldCount() == 0
                && fileLock.getWriteHoldCount() == 0 && memoryLock.getWriteHoldCount() == 0) {
            lockEntityMap.remove(rwLockEntity);
        }
    }


    public void unlockMemoryRead(String base64Key) {
        RwCacheLock lockEntity = getRwLock(base64Key);
        // Throws IllegalMonitorStateException if the current thread does not hold this read lock.
        lockEntity.getMemoryReadLock().unlock();
        clearRwLock(lockEntity);
    }


    public void unlockMemoryWrite(String base64Key) {
        RwCacheLock lockEntity = getRwLock(base64Key);
        WriteLock writeLock = lockEntity.getMemoryWriteLock();
        Condition condition = lockEntity.getMemoryWriteCondition();
        // Signal must come before unlock: a condition can only be signalled by the thread holding
        // its write lock.
        condition.signal();
        writeLock.unlock();
        clearRwLock(lockEntity);
    }


    public void unlockFileRead(String base64Key) {
        RwCacheLock lockEntity = getRwLock(base64Key);
        lockEntity.getFileReadLock().unlock();
        clearRwLock(lockEntity);
    }


    public void unlockFileWrite(String base64Key) {
        RwCacheLock lockEntity = getRwLock(base64Key);
        WriteLock writeLock = lockEntity.getFileWriteLock();
        Condition condition = lockEntity.getFileWriteCondition();
        condition.signal();
        writeLock.unlock();
        clearRwLock(lockEntity);
    }


    public void lockMemoryRead(String base64Key) {

        RwCacheLock lockEntity = getRwLock(base64Key);
        ReadLock readLock = lockEntity.getMemoryReadLock();
        try {
            // Spins until the lock is acquired. The untimed tryLock barges past fairness, while
            // the zero-timeout tryLock honours it. Neither blocks, so a waiting thread keeps the
            // CPU busy. If the thread is interrupted, the timed tryLock throws; the lock is then
            // taken without interruption, since the caller unlocks it, and the interrupt is kept.
            while (true) {
                if (readLock.tryLock()) {
                    break;
                }
                if (readLock.tryLock(0, TimeUnit.SECONDS)) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            readLock.lock();
        }
    }


    /**
     * The thread must not already hold this key's memory read lock: the write lock is never
     * granted while any read lock is held, so the loop would not end.
     */
    public void lockMemoryWrite(String base64Key) {

        RwCacheLock lockEntity = getRwLock(base64Key);
        WriteLock writeLock = lockEntity.getMemoryWriteLock();
        try {
            while (true) {
                if (writeLock.tryLock()) {
                    break;
                }
                if (writeLock.tryLock(0, TimeUnit.SECONDS)) {
                    break;
                }
            }
        } catch (Exception e) {
            // On interrupt, restores the flag and waits uninterruptibly, as in lockMemoryRead.
            e.printStackTrace();
            Thread.currentThread().interrupt();
            writeLock.lock();
        }
    }


    /**
     * Waits for every file read of this key to finish, since readers and the writer share
     * fileLock.
     */
    public void lockFileWrite(String base64Key) {

        RwCacheLock lockEntity = getRwLock(base64Key);
        WriteLock writeLock = lockEntity.getFileWriteLock();
        try {
            while (true) {
                if (writeLock.tryLock()) {
                    break;
                }
                if (writeLock.tryLock(0, TimeUnit.SECONDS)) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            writeLock.lock();
        }
    }


    /**
     * Several readers of the same file can hold this together; the loop waits only on a writer.
     */
    public void lockFileRead(String base64Key) {

        RwCacheLock lockEntity = getRwLock(base64Key);
        ReadLock readLock = lockEntity.getFileReadLock();
        try {
            while (true) {
                if (readLock.tryLock()) {
                    break;
                }
                if (readLock.tryLock(0, TimeUnit.SECONDS)) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            readLock.lock();
        }
    }
}
