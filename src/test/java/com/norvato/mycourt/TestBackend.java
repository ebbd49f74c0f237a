package com.norvato.mycourt;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stub.CourtBackend;

/** Starts the backend stand-in once and points the app at it; waits on the main looper. */
public class TestBackend {
    static CourtBackend backend;
    static int port;

    static CourtBackend start() throws IOException {
        if (backend == null) {
            backend = new CourtBackend(port, 7);
            port = backend.port();
            System.setProperty("mycourt.base_url", "http://127.0.0.1:" + port);
        }
        return backend;
    }

    /** The server unreachable: the next start() opens a new one on the same port. */
    static void stop() {
        backend.stop();
        backend = null;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        runLooper(condition, 200);
    }

    /** Runs the main looper for a second, time for a request that should not be sent to arrive. */
    static void settle() throws InterruptedException {
        runLooper(() -> false, 20);
    }

    private static void runLooper(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
