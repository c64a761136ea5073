package com.velradex.visiting.card.maker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Waits shared by the tests of screens that work on background threads.
 */
public class TestSupport {

    /**
     * Lets AsyncTasks and worker threads finish, running what they post to the main looper.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 10 ms, about three seconds, before the final assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * FileProvider keeps, in a static map, the folders of the first test that used it, while each
     * test gets new ones; forgetting them lets content URIs resolve in any test order.
     */
    public static void forgetFileProviderFolders() throws Exception {
        // The field is private and found by name, so this throws NoSuchFieldException if
        // FileProvider has no field called sCache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
