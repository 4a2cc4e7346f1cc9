/*
 * Starts GameServer and copies its settings into system properties, which is how the app's
 * configuration is pointed at it. await polls a condition while pumping the main looper, so
 * results that network threads post back are delivered.
 */
package com.yx.shakeface;

import static org.junit.Assert.assertTrue;

import com.yx.stubs.server.GameServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in with the app's settings pointed at it, and waits for background work. */
public final class TestServer {

    public static void start() {
        try {
            GameServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        GameServer.settings().forEach(System::setProperty);
    }

    /** Runs the main looper until done holds; fails after 15 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Fails the test once 15 s of wall time pass without done holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more pass after done holds runs any work posted together with the result.
        ShadowLooper.idleMainLooper();
    }
}
