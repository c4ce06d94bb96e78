/*
 * Launches ActivitySupport and ActivityAD under Robolectric and moves time forward on the main
 * looper. Both pages must still be open shortly after launch, and the ad page must still be open
 * 16 seconds in. After two more idle minutes the ad page must finish itself with RESULT_OK.
 */
package com.talretra.classschedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talretra.classschedule.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivitySupportTest {

    @Test
    public void theSupportAndAdPagesRunTheirSlotsAndTheAdPageLeavesAfterTwoMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        ActivitySupport support = Robolectric.buildActivity(ActivitySupport.class, new Intent(app, ActivitySupport.class)).setup().get();
        TestUtil.settle(300);
        assertFalse(support.isFinishing());

        ActivityAD ad = Robolectric.buildActivity(ActivityAD.class, new Intent(app, ActivityAD.class)).setup().get();
        // idleFor moves the paused main looper's clock forward and runs every task that falls due,
        // so the ad page's delayed work fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        TestUtil.settle(300);
        assertFalse(ad.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        TestUtil.waitUntil(ad::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
    }
}
