/*
 * Builds per-thread or per-key trace texts of call sites and prints each when its watch ends. A
 * single lazily created instance keeps two maps of builders: a start call stores a builder
 * beginning with "+s+" and the caller's location, pin calls append the calling frames and an
 * optional message, and an end call removes the builder, appends "-e-" with the caller's location,
 * prints it and returns it. While printing is disabled, every start, pin and end call returns at
 * once, and end gives null.
 */
package com.lanvoto.common.track;

import com.lanvoto.common.util.StringEnvoy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 追踪线程、KEY、某个时间点的辅助
 */
public class SpiderEnvoy {

    /**
     * volatile so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile SpiderEnvoy spiderEnvoy;

    /**
     * Turning this off leaves builders already started in their maps until an end call runs with
     * printing enabled again.
     */
    private boolean isEnablePrint = true;

    /**
     * Each thread's builder is written only by that thread, so thread pins need no lock; an entry
     * stays until that thread calls endWatchThread.
     */
    private Map<Thread, StringBuilder> watchThreadMap;
    private Map<String, StringBuilder> watchKeyMap;

    private SpiderEnvoy() {
        watchThreadMap = new ConcurrentHashMap<>();
        watchKeyMap = new ConcurrentHashMap<>();
    }

    public static SpiderEnvoy getInstance() {
        if (spiderEnvoy == null) {
            synchronized (SpiderEnvoy.class) {
                if (spiderEnvoy == null) {
                    spiderEnvoy = new SpiderEnvoy();
                }
            }
        }

        return spiderEnvoy;
    }

    public void setEnablePrint(boolean isEnable) {
        isEnablePrint = isEnable;
    }

    private void appendStackInfo(boolean isPin, StringBuilder builder) {
        Thread curThread = Thread.currentThread();
        StackTraceElement[] elements = curThread.getStackTrace();
        if (isPin) {
            // Walks from the outermost frame inward and stops at the first SpiderEnvoy frame, so
            // only the caller's frames are appended, outermost first; for main → caller →
            // pinThreadProbe() this appends main, then caller.
            for(int index = elements.length - 1; index >= 0; index--) {
                StackTraceElement curElement = elements[index];
                if (curElement.getClassName().equals(SpiderEnvoy.class.getName())) {
                    return;
                }

                builder.append("\n    ");
                elementWriteToBuilder(curElement, builder);
            }
        } else {
            // Index 4 is the caller of the public method only at this call depth: [0]
            // getStackTrace, [1] appendStackInfo, [2] createBuilder or endImp, [3] startWatch or
            // endWatch, [4] caller; adding a wrapper shifts it.
            StackTraceElement curElement = elements[4];

            elementWriteToBuilder(curElement, builder);
        }
    }

    private void elementWriteToBuilder(StackTraceElement curElement, StringBuilder builder) {
        String className = curElement.getClassName();
        String[] arrays = className.split("\\.");
        if (arrays.length > 0) {
            className = arrays[arrays.length-1];
        }
        builder.append(className).append(":").append(curElement.getMethodName());
        builder.append(":").append(curElement.getLineNumber());
    }

    private StringBuilder createBuilder() {
        StringBuilder builder = new StringBuilder("+s+ ");
        appendStackInfo(false, builder);
        builder.append("\n");

        return builder;
    }

    public void startWatchKey(String key) {
        if (!isEnablePrint) return;

        // A second start for a running key keeps the first builder and its start location;
        // putIfAbsent also keeps the first one if two threads pass containsKey together.
        if (watchKeyMap.containsKey(key)) {
            return;
        }

        StringBuilder builder = createBuilder();
        watchKeyMap.putIfAbsent(key, builder);
    }

    public void startWatchThread() {
        if (!isEnablePrint) return;

        Thread curThread = Thread.currentThread();
        if (watchThreadMap.containsKey(curThread)) {
            return;
        }

        StringBuilder builder = createBuilder();
        watchThreadMap.put(curThread, builder);
    }

    public void pinThreadProbe() {
        pinThreadProbe(null);
    }

    public void pinKeyProbe(String key) {
        pinKeyProbe(key, null);
    }

    public void pinKeyProbe(String key, String msg) {
        if (!isEnablePrint) return;
        StringBuilder builder = watchKeyMap.get(key);
        if (builder != null) {
            // Other threads may pin or end the same key, so a pin appends under the builder's lock.
            synchronized (builder) {
                appendStackInfo(true, builder);
                if (StringEnvoy.isNotEmpty(msg)) {
                    builder.append("\n    { ").append(msg).append(" }").append("\n");
                }
            }
        }
    }

    public void pinThreadProbe(String msg) {
        if (!isEnablePrint) return;
        Thread curThread = Thread.currentThread();
        StringBuilder builder = watchThreadMap.get(curThread);
        if (builder != null) {
            appendStackInfo(true, builder);
            if (StringEnvoy.isNotEmpty(msg)) {
                builder.append("\n    { ").append(msg).append(" }");
            }
        }
    }

    public String endWatchThread() {
        if (!isEnablePrint) return null;

        Thread curThread = Thread.currentThread();
        // Removed first, so later pins from this thread find nothing until a new start.
        StringBuilder builder = watchThreadMap.remove(curThread);
        return endImp(builder);
    }

    public String endWatchKey(String key) {
        if (!isEnablePrint) return null;
        StringBuilder builder = watchKeyMap.remove(key);
        return endImp(builder);
    }

    /**
     * A null builder, from a watch never started or already ended, prints nothing and returns
     * null.
     */
    private String endImp(StringBuilder builder) {
        String result = null;
        if (builder != null) {
            // Locked so the end text cannot interleave with a pin on the same key from another
            // thread.
            synchronized (builder) {
                builder.append("\n-e- ");
                appendStackInfo(false, builder);
                builder.append("\n\n");

                result = builder.toString();
            }
            System.out.println(result);
        }

        return result;
    }

}
