/*
 * Tests the splash screen's timing, with and without a network. `setNetwork` sets the active
 * connection that the splash sees. `waitForHome` idles the main looper in small steps until the
 * home intent has started and a task is scheduled at least two seconds ahead. It then checks that
 * the splash finishes at exactly two seconds. The online run must take about four seconds of real
 * time and the offline run about one.
 */
package com.velradex.visiting.card.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * A null active network is how Robolectric reports that there is no connection; otherwise a
     * connected Wi-Fi network is reported.
     */
    static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Converts a System.nanoTime delta to whole milliseconds; for example, 2,500,000 ns gives 2.
     */
    private static long millisSince(long nanoTime) {
        return (System.nanoTime() - nanoTime) / 1_000_000;
    }

    /**
     * Idles until the splash starts the home screen, which its ad listener does from a worker
     * thread, and until that thread has set the splash to close two seconds later.
     */
    private static void waitForHome(SplashActivity splash) throws InterruptedException {
        // Stops after at most 1000 rounds of 10 ms, which is about ten seconds, so a splash that
        // never opens home fails the test instead of hanging it.
        for (int i = 0; i < 1000 && !closeIsScheduled(splash); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Takes the home intent off the queue; it fails with a null pointer if the loop timed out.
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    private static boolean closeIsScheduled(SplashActivity splash) {
        long last = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis();
        // Both conditions are needed: the home intent must be started and the latest task
        // scheduled on the main looper must be due at least 2000 ms past the current looper time.
        return shadowOf(splash).peekNextStartedActivity() != null && last >= SystemClock.uptimeMillis() + 2000;
    }

    private static void checkClosesTwoSecondsLater(SplashActivity splash) {
        // 1990 ms is not enough but 10 ms more is, which pins the close to exactly two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withANetworkOpensHomeAtTheFifthTick() throws Exception {
        setNetwork(true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        long created = System.nanoTime();
        SplashActivity splash = controller.setup().get();
        waitForHome(splash);
        // The timer ticks at 0, 1, 2, 3 and 4 seconds from onCreate.
        assertTrue(millisSince(created) >= 3900);
        checkClosesTwoSecondsLater(splash);
    }

    @Test
    public void withoutANetworkOpensHomeAtTheSecondTick() throws Exception {
        setNetwork(false);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        long created = System.nanoTime();
        SplashActivity splash = controller.setup().get();
        long shown = System.nanoTime();
        waitForHome(splash);
        // The second tick comes one second after onCreate, so at least 900 ms of real time must
        // have passed.
        assertTrue(millisSince(created) >= 900);
        // Counted from the end of setup, home must open well before the two-second mark.
        assertTrue(millisSince(shown) < 2000);
        checkClosesTwoSecondsLater(splash);
    }
}
