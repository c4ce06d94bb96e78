/*
 * Checks how a PayOrder turns its plan, amount, status and creation time into a deadline. Also
 * checks when AdConfig takes an order stored in closeAdOrderPref as active VIP.
 */
package com.talretra.classschedule.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static PayOrder order(Integer status, String subject, String amount, long createTime) {
        PayOrder order = new PayOrder();
        order.setStatus(status);
        order.setSubject(subject);
        order.setAmount(amount);
        order.setCreateTime(createTime);
        return order;
    }

    @Test
    public void eachPlanBuysItsPeriodAndAnUnknownAmountBuysNone() {
        // Plan index i buys days[i] days; the same index selects SUBJECT and AMOUNT.
        long[] days = {1, 7, 30, 180};
        assertEquals(days.length, PayOrder.SUBJECT.length);
        assertEquals(days.length, PayOrder.AMOUNT.length);
        for (int i = 0; i < days.length; i++) {
            // The deadline is the creation time plus the plan's days: for index 3, 1000 + 180 *
            // 86,400,000 = 15,552,001,000.
            assertEquals(1000 + days[i] * DAY, (long) order(1, PayOrder.SUBJECT[i], PayOrder.AMOUNT[i], 1000).getDeadline());
        }
        // "8.0" does not match the stored "8.00", so the amount is compared as text. An empty
        // subject or a null status also gives -1.
        assertEquals(-1L, (long) order(1, PayOrder.SUBJECT[3], "8.0", 1000).getDeadline());
        assertEquals(-1L, (long) order(1, "", "8.00", 1000).getDeadline());
        assertEquals(-1L, (long) order(null, PayOrder.SUBJECT[3], "8.00", 1000).getDeadline());
    }

    @Test
    public void onlyStatusOneIsPaid() {
        // Only status 1 counts as paid: 0, 2 and null do not.
        assertTrue(order(1, PayOrder.SUBJECT[0], "0.68", 0).isPayed());
        assertFalse(order(0, PayOrder.SUBJECT[0], "0.68", 0).isPayed());
        assertFalse(order(2, PayOrder.SUBJECT[0], "0.68", 0).isPayed());
        assertFalse(order(null, PayOrder.SUBJECT[0], "0.68", 0).isPayed());
    }

    @Test
    public void vipIsActiveOnlyForAStoredPaidOrderBeforeItsDeadline() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // With no stored order, VIP is inactive.
        assertFalse(AdConfig.isPaidVipActive(preferences));

        // A current but unpaid order does not make VIP active.
        AppPreferences.closeAdOrderPref.putPreference(preferences, order(0, PayOrder.SUBJECT[3], "8.00", now));
        assertFalse(AdConfig.isPaidVipActive(preferences));

        // The 180-day plan is still running after 179 days and has ended after 181.
        TestUtil.storePaidOrder(preferences, now - 179 * DAY);
        assertTrue(AdConfig.isPaidVipActive(preferences));
        TestUtil.storePaidOrder(preferences, now - 181 * DAY);
        assertFalse(AdConfig.isPaidVipActive(preferences));
    }
}
