/*
 * Shows a splash layout, then opens OffTransActivity, either after a background database open and
 * a half-second wait or at once on a touch. scheduleNavigation opens the database on a
 * single-thread executor, posts back to the main thread, and there starts splashThread, which
 * sleeps before navigating. The touch path and that thread share the navigated flag, so the next
 * screen starts once. The splash finishes itself on pause and on touch, and back is ignored.
 */
package com.evvavia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.fsapps.speakvoice.translator.plusdictation.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.db.TranslationDatabase;

import app.util.AppUtils;

public class StartScreen extends AppCompatActivity {

    /**
     * Back presses are swallowed, so the splash leaves only by navigating.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_splash_activity);
        // run the function off the UI thread
        // then post the UI update back onto the main thread
        scheduleNavigation();
    }

    /**
     * Finishing on pause keeps the splash off the back stack once the next screen covers it.
     */
    protected void onPause() {
        super.onPause();
        finish();
    }

    private Thread splashThread;
    /**
     * Taken by whichever comes first, a touch or the timer, so the next screen starts only once.
     */
    private final AtomicBoolean navigated = new AtomicBoolean();

    /**
     * If a touch comes before the timer thread exists, splashThread is null, the call throws, and
     * the catch calls finish again. An interrupt wakes the sleep early, so the timer thread may
     * reach its compareAndSet first, but either way only one start happens.
     */
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        try {
            splashThread.interrupt();
        } catch (Exception e) {
            finish();
        }
        if (navigated.compareAndSet(false, true))
            startActivity(new Intent(StartScreen.this, OffTransActivity.class));
        return super.onTouchEvent(event);
    }

    private void scheduleNavigation() {

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                // Opened once in try-with-resources and closed at once; any failure is ignored so
                // that navigation is still scheduled.
                try (TranslationDatabase database = new TranslationDatabase(StartScreen.this)) {
                    database.openWritableDatabase();
                } catch (Exception ignored) {
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        splashThread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {

                                } finally {
                                    // A touch that came first has already started the next
                                    // screen.
                                    if (navigated.compareAndSet(false, true))
                                        startActivity(new Intent(StartScreen.this, OffTransActivity.class));
                                }
                            }
                        };

                        splashThread.start();
                        // The executor has run its only task, so shutting it down lets its thread
                        // end.
                        executorService.shutdown();

                    }
                });
            }
        });
    }


}
