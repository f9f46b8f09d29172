/*
 * Checks the two-level cache (memory plus a disk folder), the disk layer's storage policies and
 * the per-key read/write locks, each test in its own TemporaryFolder. Cache tests write, drop
 * memory with clearMemory, then read so values must come from disk.
 */
package com.lanvoto.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void twoLevelCacheReadsBackFromDiskAfterMemoryIsCleared() throws Exception {
        String path = tmp.newFolder("cache").getPath();
        // A null policy stores strings as they are, so values read back unchanged.
        EasyCacheConsole cache = new EasyCacheConsole(new CacheConfig(path, null));
        // "???list" has a '/' in standard Base64, which would name a missing sub-folder
        cache.write("???", "text");
        cache.write("???list", new ArrayList<String>(Arrays.asList("a", "b")));
        // writeMemory skips the disk, so this key is gone once memory is cleared.
        cache.writeMemory("mem", "only in memory");
        assertEquals("only in memory", cache.readToString("mem"));

        cache.clearMemory();
        assertEquals("text", cache.readToString("???"));
        assertEquals(Arrays.asList("a", "b"), cache.<ArrayList<String>>readToEntity("???list"));
        assertNull(cache.readToString("mem"));

        // Writing null removes the entry; after the memory drop the disk read also gives null.
        cache.write("???", null);
        cache.clearMemory();
        assertNull(cache.readToString("???"));

        // clear drops the stored entries, yet the cache must still write to disk and read back
        // afterwards.
        cache.clear();
        assertNull(cache.readToEntity("???list"));
        cache.write("again", "after clear");
        cache.clearMemory();
        assertEquals("after clear", cache.readToString("again"));
    }

    @Test
    public void memoryKeepsEveryKeyWrittenByConcurrentThreads() throws Exception {
        // Four threads each write 50000 distinct keys, 200000 in all, and every one must be
        // readable after the joins.
        final EasyCacheConsole cache = new EasyCacheConsole(new CacheConfig(tmp.newFolder().getPath(), null));
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            final int id = t;
            threads[t] = new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < 50000; i++) {
                        cache.writeMemory(id + "-" + i, "v" + i);
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        for (int t = 0; t < threads.length; t++) {
            for (int i = 0; i < 50000; i++) {
                assertEquals("v" + i, cache.readMemoryToString(t + "-" + i));
            }
        }
    }

    /**
     * The timeout catches a lock left held: if a failed read kept its lock, the later write to the
     * same key would block.
     */
    @Test(timeout = 5000)
    public void readingAnEntityAsStringReleasesTheLocks() throws Exception {
        EasyCacheConsole cache = new EasyCacheConsole(
                new CacheConfig(tmp.newFolder().getPath(), new DefaultDataPolicy()));
        cache.write("k", new ArrayList<String>());
        try {
            // The memory copy is the ArrayList, so asking for a String fails with
            // ClassCastException.
            cache.readToString("k");
            fail();
        } catch (ClassCastException expected) {
        }
        cache.clearMemory();
        try {
            // With memory cleared the read goes to the disk copy, which was written as an entity,
            // and the test expects IllegalArgumentException there.
            cache.readToString("k");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Both failures must have released their locks for this write to proceed.
        cache.write("k", "text");
        cache.clearMemory();
        assertEquals("text", cache.readToString("k"));
    }

    @Test
    public void defaultPolicyStoresBase64() throws Exception {
        File dir = tmp.newFolder("disk");
        CacheDisk disk = new CacheDisk(dir.getPath());
        disk.setDataSavePolicy(new DefaultDataPolicy());
        disk.write("k", "hello");
        // The file holds the Base64 form of hello rather than the plain text, and readToString
        // reverses it.
        assertEquals("aGVsbG8=", new String(Files.readAllBytes(new File(dir, "k").toPath()), "UTF-8"));
        assertEquals("hello", disk.readToString("k"));
    }

    @Test
    public void aesPolicyHidesTheText() throws Exception {
        File dir = tmp.newFolder("aes");
        CacheDisk disk = new CacheDisk(dir.getPath());
        disk.setDataSavePolicy(new AESDataPolicy());
        disk.write("k", "secret text");
        // ISO-8859-1 turns every byte into one char, so arbitrary ciphertext can be searched
        // without decode errors.
        String stored = new String(Files.readAllBytes(new File(dir, "k").toPath()), "ISO-8859-1");
        assertFalse(stored.contains("secret"));
        assertEquals("secret text", disk.readToString("k"));
        // A key with no file reads as null instead of throwing.
        assertNull(disk.readToString("missing"));
    }

    @Test
    public void locksAreKeptPerKey() throws Exception {
        final RwLockFactory factory = new RwLockFactory();
        // The factory hands out one lock object per key and reuses it.
        assertSame(factory.getRwLock("a"), factory.getRwLock("a"));
        assertNotSame(factory.getRwLock("a"), factory.getRwLock("b"));

        factory.lockFileWrite("a");
        final boolean[] locked = new boolean[2];
        Thread other = new Thread(new Runnable() {
            public void run() {
                // While the main thread holds the write lock of a, a read lock on a can't be
                // taken, but one on b is granted at once.
                locked[0] = factory.getRwLock("a").getFileReadLock().tryLock();
                factory.lockFileRead("b");
                locked[1] = true;
                factory.unlockFileRead("b");
            }
        });
        other.start();
        other.join(5000);
        assertFalse(locked[0]);
        assertTrue(locked[1]);
        factory.unlockFileWrite("a");
        assertFalse(factory.getRwLock("a").getFileLock().isWriteLocked());
    }
}
