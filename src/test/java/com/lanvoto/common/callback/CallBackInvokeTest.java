/*
 * Checks that CallBackInvoke.invoke finds a method by the key in its @ACBMethod on a class marked
 * @ACBTarget and returns the call's result. Static and instance methods, package-private access
 * and a private constructor are covered; no match gives null.
 */
package com.lanvoto.common.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvoto.common.callback.joggle.ACBMethod;
import com.lanvoto.common.callback.joggle.ACBTarget;

import org.junit.Test;

public class CallBackInvokeTest {

    @ACBTarget
    static class Target {
        private String greeting = "hi ";

        private Target() {
        }

        @ACBMethod(method = "greet")
        String greet(String name, int times) {
            return greeting + name + times;
        }

        @ACBMethod(method = "version")
        static int version() {
            return 7;
        }
    }

    static class Unmarked {
        @ACBMethod(method = "version")
        static int version() {
            return 7;
        }
    }

    private static final Class<?>[] GREET_TYPES = {String.class, int.class};

    @Test
    public void callsTheKeyedMethods() {
        assertEquals("hi Ann2", CallBackInvoke.invoke(Target.class, "greet", GREET_TYPES, "Ann", 2));
        assertEquals(7, CallBackInvoke.invoke(Target.class, "version", null));
    }

    @Test
    public void givesNullWhenNothingMatches() {
        assertNull(CallBackInvoke.invoke(Target.class, "missing", null));
        // The same annotated method on a class without @ACBTarget is not found.
        assertNull(CallBackInvoke.invoke(Unmarked.class, "version", null));
        // Only String is given while greet takes String and int, so the types don't match.
        assertNull(CallBackInvoke.invoke(Target.class, "greet", new Class<?>[]{String.class}, "Ann"));
    }
}
