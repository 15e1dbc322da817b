package com.evvavia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.util.PrefsStore;

/**
 * Shared steps of the tests: pick the languages as the screens store them, start a screen, and
 * wait for work done off the main thread.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Stores the pair as the language lists do, and marks the offline dialog as already shown. */
    static void pickLanguages(String srcCode, String srcMic, String tarCode, String tarMic) {
        PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
        prefs.putString("src_code", srcCode);
        prefs.putString("src_mic_code", srcMic);
        prefs.putString("tar_code", tarCode);
        prefs.putString("tar_mic_code", tarMic);
        prefs.putBoolean("showDialog", false);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
