/*
 * Checks that the shared SpiderEnvoy returns a text trace for a watch opened per thread or per
 * key. Each test starts a watch, pins a probe from a nested helper, ends the watch, then checks
 * the text. One test checks that a disabled watch returns null.
 */
package com.lanvoto.common.track;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpiderEnvoyTest {

    private final SpiderEnvoy spider = SpiderEnvoy.getInstance();

    private void nestedThreadPin() {
        spider.pinThreadProbe("msg");
    }

    private void nestedKeyPin() {
        spider.pinKeyProbe("job", "msg");
    }

    /**
     * The trace must start with a "+s+" line for the test method, name the nested helper and hold
     * "{ msg }". It must also have a "-e-" line for that method after a newline.
     */
    private static void assertTrace(String trace, String method, String nested) {
        assertTrue(trace, trace.startsWith("+s+ SpiderEnvoyTest:" + method + ":"));
        assertTrue(trace, trace.contains("SpiderEnvoyTest:" + nested + ":"));
        assertTrue(trace, trace.contains("{ msg }"));
        assertTrue(trace, trace.contains("\n-e- SpiderEnvoyTest:" + method + ":"));
    }

    @Test
    public void threadTrace() {
        spider.startWatchThread();
        nestedThreadPin();
        assertTrace(spider.endWatchThread(), "threadTrace", "nestedThreadPin");
    }

    @Test
    public void keyTrace() {
        spider.startWatchKey("job");
        nestedKeyPin();
        assertTrace(spider.endWatchKey("job"), "keyTrace", "nestedKeyPin");
    }

    @Test
    public void disabledGivesNull() {
        spider.setEnablePrint(false);
        try {
            spider.startWatchThread();
            assertNull(spider.endWatchThread());
        } finally {
            // The instance comes from getInstance, so later tests would see printing still
            // disabled unless it is reset here.
            spider.setEnablePrint(true);
        }
    }
}
