/*
 * Checks LogDog, whose state is static. Lines go to dated, numbered files under LogDog/main, or
 * LogDog/slave in slave mode, and LogDog/info.dat in the same folder restores state when that
 * folder is initialised again. Each test starts from init on a fresh folder.
 */
package com.lanvoto.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvoto.common.storage.GZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogDogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String logName(int number) {
        return "app_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_" + number + "_.log";
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** 重新初始化到一个新目录，重置 LogDog 的静态状态 */
    private String init() throws Exception {
        String dir = tmp.newFolder().getPath();
        LogDog.initLogSavePath(dir, "app");
        return dir;
    }

    private static String captureOut(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void saveLogAppendsAndStateSurvivesARestart() throws Exception {
        String dir = init();
        LogDog.saveLog("one\n");
        // Initialising into another folder in between drops the in-memory state, so the return to
        // dir has to restore it from disk.
        init();
        LogDog.initLogSavePath(dir, "other");
        // The second line lands in the same app file although the name passed was other, so the
        // saved state wins over the new name.
        LogDog.saveLog("two\n");
        assertEquals("one\ntwo\n", read(new File(dir, "LogDog/main/" + logName(0))));

        // Slave mode is saved too: a fresh folder starts in main mode, and returning to dir brings
        // slave mode back.
        LogDog.changeSlaveMode();
        init();
        assertFalse(LogDog.isSlaveMode());
        LogDog.initLogSavePath(dir, "other");
        assertTrue(LogDog.isSlaveMode());
    }

    @Test
    public void slaveModeCompressAndBackToMain() throws Exception {
        String dir = init();
        LogDog.saveLog("main line\n");
        // In main mode compress gives null.
        assertNull(LogDog.compress("logs.zip"));

        LogDog.changeSlaveMode();
        LogDog.saveLog("slave line\n");
        assertEquals("slave line\n", read(new File(dir, "LogDog/slave/" + logName(0))));
        // In slave mode compress zips the main folder's log, stored as an entry named after the
        // log file.
        File zip = LogDog.compress("logs.zip");
        assertTrue(zip.isFile());
        assertEquals("main line\n", GZipUtils.unZip(zip.getPath(), logName(0)));

        // Back in main mode the main file holds only the slave line, and the slave folder is
        // deleted.
        LogDog.changeMainMode();
        assertFalse(LogDog.isSlaveMode());
        assertEquals("slave line\n", read(new File(dir, "LogDog/main/" + logName(0))));
        assertFalse(new File(dir, "LogDog/slave").exists());
    }

    @Test
    public void rollsOverPastOneMiB() throws Exception {
        String dir = init();
        // One character past 1 MiB pushes the next line into file number 1, and info.dat records
        // that number.
        char[] big = new char[1024 * 1024 + 1];
        Arrays.fill(big, 'x');
        LogDog.saveLog(new String(big));
        LogDog.saveLog("next\n");
        assertEquals("next\n", read(new File(dir, "LogDog/main/" + logName(1))));
        assertTrue(read(new File(dir, "LogDog/info.dat")).contains("\"logNoTag\":1"));
    }

    @Test
    public void consolePrintsTheTagUnlessDebugIsOff() {
        assertEquals("[*]:Net:hello", captureOut(new Runnable() {
            public void run() {
                LogDog.d("Net", "hello");
            }
        }).trim());
        // Debug mode is static, so finally puts it back for the other tests.
        LogDog.setDebugModel(false);
        try {
            assertEquals("", captureOut(new Runnable() {
                public void run() {
                    LogDog.i("Net", "hello");
                }
            }));
        } finally {
            LogDog.setDebugModel(true);
        }
    }

    @Test
    public void crateMdLeavesOutEmptySections() {
        String md = LogDog.crateMd("/api", "req", "", null);
        assertTrue(md.contains("/api\n"));
        assertTrue(md.contains(">```\n>req\n>```\n"));
        // Two pieces from the split mean exactly one fenced section: the empty and null parts
        // produce none.
        assertEquals(2, md.split(">```\n>").length);
        assertTrue(md.endsWith("---\n\n"));
    }

    static class Bean {
        String name = "Ann";
        int age = 3;
        byte flag = 1;
        short rank = 2;
    }

    @Test
    public void printObjPrintsTheFields() {
        String out = captureOut(new Runnable() {
            public void run() {
                LogDog.printObj(new Bean());
            }
        });
        assertTrue(out.startsWith(Bean.class.getName() + " = ( "));
        assertTrue(out.contains("name : Ann"));
        assertTrue(out.contains("age : 3"));
        assertTrue(out.contains("flag : 1"));
        assertTrue(out.contains("rank : 2"));
    }

    @Test
    public void checkedCases() throws Exception {
        // a LogDog of its own, never initialised
        URL classes = LogDog.class.getProtectionDomain().getCodeSource().getLocation();
        Class<?> fresh = new URLClassLoader(new URL[]{classes}, null).loadClass(LogDog.class.getName());
        fresh.getMethod("saveLog", String.class).invoke(null, "lost");

        String dir = init();
        // An empty line writes nothing and doesn't even create the main folder.
        LogDog.saveLog("");
        assertFalse(new File(dir, "LogDog/main").exists());

        try {
            // The test expects an empty save path to end in NullPointerException.
            LogDog.initLogSavePath("", "app");
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
