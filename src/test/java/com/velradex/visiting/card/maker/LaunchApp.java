package com.velradex.visiting.card.maker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velradex.visiting.card.maker.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: starts the app from its launcher activity, as the device's home screen would, follows
 * each screen it opens until the home screen shows, and saves a picture of every screen under
 * target/screens. Its name keeps it out of Surefire's default run; run it with
 * mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    private static final File SCREENS = new File("target/screens");

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        // Stops at the home screen; a screen that opens nothing fails the run in
        // waitForNextScreen.
        while (!(screen instanceof MainActivity)) {
            screen = open(waitForNextScreen(screen));
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent only names the screen's class; Robolectric needs the class itself to build
        // it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Half a second of simulated time lets posted work and short delays run before the picture
        // is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        save(activity);
        return activity;
    }

    /**
     * Screens may be opened from worker threads (after an ad), and the splash takes a few seconds.
     */
    private static Intent waitForNextScreen(Activity activity) throws InterruptedException {
        // 1500 tries of at least 10 ms allow fifteen seconds or more of real time before giving
        // up.
        for (int i = 0; i < 1500; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(10);
            // Work that threads post to the main looper runs only when the test idles it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " opened no screen");
    }

    private static void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        // MainActivity is saved as main.png; a second screen of the same class overwrites its
        // file.
        String name = activity.getClass().getSimpleName().replace("Activity", "").toLowerCase();
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
