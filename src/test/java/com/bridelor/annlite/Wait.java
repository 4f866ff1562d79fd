package com.bridelor.annlite;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper while the backend stand-in answers on its own threads. */
public final class Wait {

    private Wait() {
    }

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Checked after the condition, so success on the final pass still counts.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            // Gives the backend threads time between passes.
            Thread.sleep(20);
        }
    }
}
