/*
 * Robolectric tests of the splash screen. The screen shows a layout, copies off_trans.db into the
 * database path, and opens OffTransActivity after a delay, or at once on a touch. The touch case
 * also waits past the delay to check that the timer starts no second screen.
 */
package com.evvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void splashCopiesDatabaseThenOpensTranslatorAfterDelay() {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("off_trans.db");
        StartScreen splash = AppTestSupport.start(StartScreen.class);
        assertNotNull(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0));
        long begin = System.currentTimeMillis();
        AppTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Measured on the real clock from the end of setup, the start takes at least 400 ms.
        assertTrue(System.currentTimeMillis() - begin >= 400);
        assertTrue(db.exists());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OffTransActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tapOpensTranslatorAtOnceAndOnlyOnce() {
        StartScreen splash = AppTestSupport.start(StartScreen.class);
        // A full down, move and up sequence at (1,1); afterwards the translator must be started
        // and the splash must be finishing.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            splash.onTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        assertEquals(OffTransActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the timer, past its 500 ms, starts no second one
        long end = System.currentTimeMillis() + 1500;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
        // The earlier get consumed the first start, so null here means no later start happened.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
