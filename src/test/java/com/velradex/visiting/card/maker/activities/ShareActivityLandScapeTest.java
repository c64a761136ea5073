/*
 * Tests the landscape share screen for a saved card. A card file is written first and its path is
 * passed in. The test checks the generic chooser, the WhatsApp button both before and after a fake
 * WhatsApp package is installed, and the Home button. Each tap idles the main looper so delayed
 * click handling runs before the checks.
 */
package com.velradex.visiting.card.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.velradex.visiting.card.maker.R;
import com.velradex.visiting.card.maker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityLandScapeTest {

    @Before
    public void forgetFileProviderFolders() throws Exception {
        // Runs before each test, so FileProvider folder state kept through TestSupport does not
        // carry over from an earlier test.
        TestSupport.forgetFileProviderFolders();
    }

    private static void tap(ShareActivityLandScape activity, int id) {
        activity.findViewById(id).performClick();
        // Advances the main looper 400 ms so work the click posts with a delay has run before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void sharesTheCardToTheChooserOrAnInstalledAppAndGoesHome() throws Exception {
        // Builds the card file with the creations test's helper, so both tests use the same file
        // layout.
        String card = CreationsActivityTest.writeCard("V_C_M_1.jpg", 1_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivityLandScape.class);
        intent.putExtra("share_path", card);
        ShareActivityLandScape activity = Robolectric.buildActivity(ShareActivityLandScape.class, intent).setup().get();

        tap(activity, R.id.more);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's inner send intent carries the card as a content URI from the app's own
        // provider, not as a file path.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getString(R.string.provider), stream.getAuthority());

        tap(activity, R.id.whatsapp);
        // With no WhatsApp package installed, the tap only shows a toast and starts nothing.
        assertEquals("WhatsApp is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Registers a minimal fake package under the WhatsApp name so the next tap finds it
        // installed.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        tap(activity, R.id.whatsapp);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The WhatsApp intent shares the same content URI the chooser used.
        assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(activity, R.id.home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home reopens the main screen with CLEAR_TOP so screens above it are dropped, and the
        // share screen finishes itself.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
