/*
 * Tests the launch screen: the consent dialog on first start and its two document links, agreeing,
 * skipping the version text, and refused runtime permissions. Every test points the
 * classschedule.server property at a port nothing listens on, and tearDown clears it afterwards.
 * The first test swaps that for a local HttpServer that records each request and answers 404.
 * waitForStart drains started intents until one of a given activity appears, pumping the main
 * looper between checks. Consent and refusal flags are read and written through AppPreferences on
 * the default shared preferences.
 */
package com.talretra.classschedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.common.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityAccessTest {

    /**
     * Robolectric gives each test a fresh application, and JUnit a fresh instance, so these fields
     * start on empty preferences in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void noServer() {
        // Nothing listens here: the app stays on its local defaults.
        System.setProperty("classschedule.server", "http://127.0.0.1:1/");
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests from inheriting an address meant for this one.
        System.clearProperty("classschedule.server");
    }

    private Intent launcherIntent() {
        // setClass fixes the component, so nothing has to be resolved against the manifest.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, ActivityAccess.class);
    }

    /** Follows started activities until one of the given class is found, or fails after ten seconds. */
    private Intent waitForStart(Class<?> type) {
        // A one-element array lets the lambda record the match, since a lambda cannot assign a
        // local variable.
        Intent[] found = new Intent[1];
        TestUtil.waitUntil(() -> {
            // Intents of other classes are consumed and dropped; once a match is found the loop
            // stops, so intents behind it stay queued.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void firstStartShowsConsentWithLinksThenAgreeAsksAdStatusAndOpensTheTimetable_secondStartSkipsTheDialog() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler runs on the server's own thread, so requests is guarded by its lock here and
        // wherever the test reads it.
        server.createContext("/", exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // Replaces the unreachable address set in noServer for this test only; tearDown clears it.
        System.setProperty("classschedule.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            shadowOf(app).grantPermissions(Manifest.permission.VIBRATE, Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
            ActivityAccess access = Robolectric.buildActivity(ActivityAccess.class, launcherIntent()).setup().get();
            // The dialog is polled for rather than checked right after setup, since it may only
            // appear after the looper runs.
            TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("版本 v4.2.3", ((TextView) access.findViewById(R.id.id_version)).getText().toString());
            Dialog dialog = ShadowDialog.getLatestDialog();

            // The two links in the consent text open the bundled documents.
            TextView policy = dialog.findViewById(R.id.tv_policy);
            Spanned text = (Spanned) policy.getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            assertEquals(2, links.length);
            // Entries 2i and 2i+1 pair link i's visible text with the asset file name the started
            // HtmlActivity must receive.
            String[] expected = {"《用户协议》", "network.html", "《隐私政策》", "privacy.html"};
            for (int i = 0; i < 2; i++) {
                assertEquals(expected[2 * i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
                // Time passes before each link click, and the opened page is built to confirm the
                // asset loaded with a body tag.
                TestUtil.settle(600);
                links[i].onClick(policy);
                Intent html = shadowOf(app).getNextStartedActivity();
                assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
                assertEquals(expected[2 * i + 1], html.getStringExtra("assetFileName"));
                HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, html).setup().get();
                String content = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
                assertTrue(content, content.contains("<body>"));
            }
            // No request may reach the server before the user agrees.
            synchronized (requests) {
                assertTrue(requests.isEmpty());
            }

            // Agree: consent stored, ad status asked, permissions held, then the timetable opens.
            dialog.findViewById(R.id.tv_positive).performClick();
            assertFalse(dialog.isShowing());
            // After agreeing the flag reads false; the other tests store false to start past the
            // dialog.
            assertFalse(AppPreferences.privateServicePref.getPreference(preferences));
            assertNotNull(waitForStart(ActivityMain.class));
            synchronized (requests) {
                // The ad status POST is the first request after agreeing, and its 404 answer does
                // not keep the timetable from opening.
                assertEquals("POST /app/ad", requests.get(0));
            }
            // The launch screen finishes itself once it has started the timetable.
            assertTrue(access.isFinishing());

            // Second start: no dialog, straight on to the timetable.
            Robolectric.buildActivity(ActivityAccess.class, launcherIntent()).setup();
            assertNotNull(waitForStart(ActivityMain.class));
            // No new dialog was created on the second start, so the latest one is still the first
            // start's dialog.
            assertTrue(dialog == ShadowDialog.getLatestDialog());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void skipDuringTheVersionTextOpensTheTimetableOnce() {
        // Storing false marks consent as given, so this launch goes straight past the dialog.
        AppPreferences.privateServicePref.putPreference(preferences, false);
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE, Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
        ActivityAccess access = Robolectric.buildActivity(ActivityAccess.class, launcherIntent()).setup().get();
        access.findViewById(R.id.skip_view).performClick();
        assertNotNull(waitForStart(ActivityMain.class));
        TestUtil.settle(3000); // the version text runs on for about two seconds
        // Draining every intent started during those three seconds proves the timetable was not
        // started a second time when the version text ended.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void refusedPermissionsOfferToContinueOrOpenSettings() {
        AppPreferences.privateServicePref.putPreference(preferences, false);
        ActivityAccess access = Robolectric.buildActivity(ActivityAccess.class, launcherIntent()).setup().get();
        // This test grants nothing, so the activity has to request its permissions.
        TestUtil.waitUntil(() -> shadowOf(access).getLastRequestedPermission() != null);
        String[] asked = shadowOf(access).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        // Robolectric records the permission request as a started activity with the system
        // request-permissions action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(access).getNextStartedActivity().getAction());

        // Grant results 0, -1, 0 are PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED, so
        // one of the three was refused; this sets the refusal flag and shows the prompt.
        access.onRequestPermissionsResult(256, asked, new int[]{0, -1, 0});
        assertTrue(AppPreferences.rejectPermissionPref.getPreference(preferences));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您已拒绝部分授权 请到设置里授权", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // settle(0) still runs one 50 ms round and a final idle, because the loop test waited <= 0
        // holds once, so the click's posted work runs.
        TestUtil.settle(0);
        Intent settings = shadowOf(access).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, settings.getAction());

        // Back from Settings with the permissions now held: the refusal is cleared and the timetable opens.
        shadowOf(app).grantPermissions(asked);
        // Hands the Settings intent back with result code 0 and no data, as when the user returns
        // from Settings.
        shadowOf(access).receiveResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0, null);
        assertFalse(AppPreferences.rejectPermissionPref.getPreference(preferences));
        assertNotNull(waitForStart(ActivityMain.class));
    }
}
