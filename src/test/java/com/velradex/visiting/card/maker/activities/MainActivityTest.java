/*
 * Robolectric tests drive the home screen through its buttons and check which screen or intent
 * each one starts. The `open` helper clicks a button, polls until an intent has been started and
 * then takes it from the queue, so each call sees only the intent its own click caused. The first
 * test follows the storage permission prompt that opens with the screen. It grants the permission
 * by hand and then checks that Start and Creations open their screens. The second test checks the
 * link, share and back flows, where back passes through the exit screen and its result.
 */
package com.velradex.visiting.card.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.TestSupport;
import com.velradex.visiting.card.maker.exitpage_new.ExitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The storage permission the home screen asks for when it opens; the first test grants it by
     * hand.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;


    /**
     * Clicks a home button and returns the screen it opens, which may be started from a worker
     * thread.
     */
    private static Intent open(MainActivity main, int button) throws InterruptedException {
        main.findViewById(button).performClick();
        // Waits without removing the intent, so the take on the next line still finds it.
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Taking the intent off the queue keeps the next `open` call from seeing a stale intent.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares the target class name only, so extras and flags of the intent are not checked.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void startAsksForStorageThenOpensTheCardChoiceAndCreationsOpens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // The home screen asks as it opens; Start, tapped while that prompt is up, waits for it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(WRITE, asked.requestedPermissions[0]);
        main.findViewById(R.id.start_frame_layout).performClick();
        // The sleep gives a worker thread time to start a screen; the idle then runs anything it
        // posted. An empty queue afterwards shows Start really waited for the prompt.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.peekNextStartedActivity());

        // Robolectric does not answer the prompt, so the test grants the permission and then
        // delivers the callback itself with the same request code.
        shadowOf(main.getApplication()).grantPermissions(WRITE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.waitUntil(() -> shadow.peekNextStartedActivity() != null);
        assertOpens(VisitingCardsSelectionActivity.class, shadow.getNextStartedActivity());

        // Once the permission is held, Start opens the card choice directly without a new prompt.
        assertOpens(VisitingCardsSelectionActivity.class, open(main, R.id.start_frame_layout));
        assertOpens(CreationsActivity.class, open(main, R.id.creations_frame_layout));
    }

    @Test
    public void linksShareAndBackThroughTheExitScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the permission-request intent from setup so `open` sees only the intents started
        // by the link buttons.
        shadowOf(main).clearNextStartedActivities();

        Intent moreApps = open(main, R.id.more_apps_frame_layout);
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals(Uri.parse(main.getString(R.string.more_apps)), moreApps.getData());
        Intent rateUs = open(main, R.id.rate_us_frame_layout);
        assertEquals(Intent.ACTION_VIEW, rateUs.getAction());
        assertEquals(Uri.parse(main.getString(R.string.app_url)), rateUs.getData());

        Intent chooser = open(main, R.id.share_frame_layout);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser wraps the real send intent in EXTRA_INTENT, so the type and text are read from
        // that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.app_url)));

        main.onBackPressed();
        // Back does not finish the home screen by itself; it starts the exit screen for a result.
        ShadowActivity.IntentForResult exitIntent = shadowOf(main).getNextStartedActivityForResult();
        assertOpens(ExitActivity.class, exitIntent.intent);
        assertFalse(main.isFinishing());
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent.intent).setup().get();
        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
        // Returns the exit screen's result code and intent to the home screen, and only this makes
        // it finish.
        shadowOf(main).receiveResult(exitIntent.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        assertTrue(main.isFinishing());
    }
}
