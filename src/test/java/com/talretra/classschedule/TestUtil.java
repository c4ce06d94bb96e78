package com.talretra.classschedule;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.entity.PayOrder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the app's background tasks run on real threads while Robolectric's main looper is
 * paused, so tests let both run; and the paid order, which only tests may store.
 */
public final class TestUtil {

    private TestUtil() {
    }

    /** Runs the main looper and lets background work go on for about the given time. */
    public static void settle(long millis) {
        for (long waited = 0; waited <= millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached in time");
    }

    /** Stores a paid 180-day order created at the given time, as the payment's savePayOrder does. */
    public static void storePaidOrder(SharedPreferences preferences, long createTime) {
        PayOrder order = new PayOrder();
        order.setOrderId("test-order");
        order.setStatus(1);
        order.setSubject(PayOrder.SUBJECT[3]);
        order.setAmount("8.00");
        order.setCreateTime(createTime);
        AdConfig.savePayOrder(preferences, order);
    }

    /**
     * FileProvider caches each authority's roots in a static map, while Robolectric gives every test
     * its own storage folders: tests that share a file forget the roots of earlier tests.
     */
    public static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
