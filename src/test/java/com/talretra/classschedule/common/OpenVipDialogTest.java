/*
 * Drives the VIP purchase dialog through the timetable editor and the about screen under
 * Robolectric. The app's server address comes from the classschedule.server system property. Each
 * test stores a paid order in the default shared preferences, or leaves it out, and then checks
 * what AdConfig, a tap on an editor cell and the about screen's VIP line make of it. The @After
 * hook resets AdConfig's static ad state and the server property so that values set by one test do
 * not carry into the next.
 */
package com.talretra.classschedule.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.activity.ActivityAbout;
import com.talretra.classschedule.activity.ActivityClassSetter;
import com.talretra.classschedule.entity.ADStatus;
import com.talretra.classschedule.entity.PayOrder;
import com.xiaotian.util.XiaoTianBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;

import appserver.AppServerReplacement;

@RunWith(RobolectricTestRunner.class)
public class OpenVipDialogTest {

    /**
     * One day in milliseconds, kept long: 181 * DAY is 15,638,400,000, which would overflow an
     * int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the default shared preferences that AppPreferences and AdConfig read and write in
     * these tests.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void resetAdConfig() {
        // Puts adStatus back to null and adEnabled back to true through reflection, because
        // applyAdStatus in the paid-order test turns ads on and the statics would otherwise keep
        // that value.
        ReflectionHelpers.setStaticField(AdConfig.class, "adStatus", null);
        ReflectionHelpers.setStaticField(AdConfig.class, "adEnabled", true);
        System.clearProperty("classschedule.server");
    }

    /** Taps a timetable cell in the editor, as the user does, and returns the dialog it opened. */
    private Dialog editCell(ActivityClassSetter setter) {
        TestUtil.settle(600); // DeviceUtil's fast-click guard counts real time
        // Moves Robolectric's clock on by a second as well, so checks made against SystemClock
        // also see time pass between taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        setter.findViewById(R.id.tv_w_1).performClick();
        TestUtil.settle(100);
        // This is whichever dialog opened last: the VIP dialog while VIP is due, otherwise the
        // ordinary class editing dialog.
        return ShadowDialog.getLatestDialog();
    }

    private ActivityClassSetter openEditor() {
        // setup() takes the activity through create, start and resume, so its views exist before a
        // cell is clicked.
        return Robolectric.buildActivity(ActivityClassSetter.class, new Intent(app, ActivityClassSetter.class)).setup().get();
    }

    private static void waitForToast(String text) {
        // The payment outcome is reported as a toast after a server round trip, so the test polls
        // for the exact text instead of asserting right after the click.
        TestUtil.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyingVipFromTheEditorIsToldUnpaidAndStoresNothing() throws Exception {
        // Port 0 lets the system choose a free port, and url() gives the address the app then
        // reads from the property.
        AppServerReplacement server = AppServerReplacement.start(0);
        System.setProperty("classschedule.server", server.url());
        try {
            Dialog dialog = editCell(openEditor());
            assertTrue(dialog instanceof OpenVipDialog);
            Spinner plans = dialog.findViewById(R.id.acs_day);
            TextView desc = dialog.findViewById(R.id.tv_desc);
            // The spinner has one entry per plan. For each index i, SUBJECT[i] must contain the
            // spinner item in brackets, and the description must start with the price prefix
            // followed by AMOUNT[i].
            assertEquals(PayOrder.SUBJECT.length, plans.getCount());
            for (int i = 0; i < plans.getCount(); i++) {
                plans.setSelection(i);
                TestUtil.settle(50);
                assertTrue(PayOrder.SUBJECT[i].contains("(" + plans.getItemAtPosition(i) + ")"));
                assertTrue(desc.getText().toString().startsWith("需支付: ¥ " + PayOrder.AMOUNT[i]));
            }

            // Against the running replacement server the purchase ends in the unpaid toast, no
            // order is stored and VIP is still offered.
            dialog.findViewById(R.id.tv_positive).performClick();
            waitForToast("支付失败 请重新支付");
            assertNull(AppPreferences.closeAdOrderPref.getPreference(preferences));
            assertTrue(AdConfig.shouldShowVip(preferences));

            server.stop();
            // Binding port 0 and closing the socket at once leaves a port with nothing listening,
            // so the second click meets a refused connection.
            try (ServerSocket closed = new ServerSocket(0)) {
                System.setProperty("classschedule.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
            }
            dialog.findViewById(R.id.tv_positive).performClick();
            waitForToast("支付失败 请稍后重试");
            // On this connection failure the dialog stays open with a different toast, and again
            // nothing is stored.
            assertTrue(dialog.isShowing());
            assertNull(AppPreferences.closeAdOrderPref.getPreference(preferences));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPaidOrderLetsEditsThroughAndTurnsAdsOffUntilItsDeadline() {
        ActivityClassSetter setter = openEditor();
        // The order is created now, so its deadline lies 180 days ahead, as PayOrderTest's 179 and
        // 181 day cases bound it.
        TestUtil.storePaidOrder(preferences, System.currentTimeMillis());
        assertFalse(AdConfig.shouldShowVip(preferences));
        assertFalse(AdConfig.isAdEnabled());
        Dialog edit = editCell(setter);
        // With VIP active, the tap opens the ordinary editing dialog instead of the VIP dialog.
        assertFalse(edit instanceof OpenVipDialog);
        assertTrue(edit.isShowing());
        edit.dismiss();

        // Created 181 days ago, the order passed its deadline one day ago, so VIP is offered
        // again.
        TestUtil.storePaidOrder(preferences, System.currentTimeMillis() - 181 * DAY);
        assertTrue(AdConfig.shouldShowVip(preferences));
        assertTrue(editCell(setter) instanceof OpenVipDialog);
        ADStatus status = new ADStatus();
        status.gdtStatus = ADStatus.STATUS_ENABLE;
        // Both inputs are set before applyAdStatus: an enabled status and an install time two days
        // back. Together they let ads come back on once VIP has lapsed.
        AppPreferences.installedTimePref.putPreference(preferences, System.currentTimeMillis() - 2 * DAY);
        AdConfig.applyAdStatus(preferences, status);
        assertTrue(AdConfig.isAdEnabled());
    }

    @Test
    public void aboutShowsTheVipLineOnlyForAPaidOrderAndFollowsVipChanges() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, new Intent(app, ActivityAbout.class)).setup().get();
        TextView vip = about.findViewById(R.id.tvVip);
        // With no stored order, the VIP line is hidden.
        assertEquals(View.GONE, vip.getVisibility());

        long now = System.currentTimeMillis();
        TestUtil.storePaidOrder(preferences, now);
        // The screen is only told about the new order through this broadcast. The settle gives it
        // time to update.
        XiaoTianBroadcastManager.getInstance(app).sendBroadcast("com.talretra.classschedule.common.Constants.ACTION_VIP_CHANGE");
        TestUtil.settle(50);
        assertEquals(View.VISIBLE, vip.getVisibility());
        // %1$t takes the first argument and each %<t reuses it. The deadline is the creation time
        // plus 180 days.
        assertEquals(String.format("会员有效期限至: %1$tY年%<tm月%<td日 %<tH:%<tM:%<tS", now + 180 * DAY), vip.getText().toString());
        // Index 0 of getCompoundDrawables is the drawable at the start of the line.
        assertEquals(R.drawable.ic_vip, shadowOf(vip.getCompoundDrawables()[0]).getCreatedFromResId());

        TestUtil.storePaidOrder(preferences, now - 181 * DAY);
        XiaoTianBroadcastManager.getInstance(app).sendBroadcast("com.talretra.classschedule.common.Constants.ACTION_VIP_CHANGE");
        TestUtil.settle(50);
        // An order created 181 days ago ended at now - 181 * DAY + 180 * DAY, that is, one day
        // ago.
        assertEquals(String.format("会员已过期: %1$tY年%<tm月%<td日 %<tH:%<tM:%<tS", now - DAY), vip.getText().toString());
        assertEquals(R.drawable.ic_vip_gray, shadowOf(vip.getCompoundDrawables()[0]).getCreatedFromResId());
    }
}
