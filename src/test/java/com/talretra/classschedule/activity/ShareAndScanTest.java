/*
 * Robolectric tests for sharing a timetable as a QR code and importing one by scanning. Each test
 * runs against an AppServerReplacement started for that test, whose URL is published through the
 * "classschedule.server" system property. Real QR codes are made and read with ZXing: frame draws
 * a code into a camera frame offered to CameraManager, and decode reads the code back out of the
 * share dialog's bitmap. Scanner results reach the editor by hand through receiveResult, with the
 * URL under URL_EXTRA. Checks cover the dialogs and toasts shown and the template and schedules
 * left in SharedPreferences. Tests that need VIP store a paid order first.
 */
package com.talretra.classschedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.ConfirmDialog;
import com.talretra.classschedule.common.OpenVipDialog;
import com.talretra.classschedule.common.ShareQrDialog;
import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.SchedulesType;
import com.talretra.classschedule.remote.AppServerClient;
import com.talretra.classschedule.view.TextViewSetter;
import com.xiaotian.util.UtilSecurity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import appserver.AppServerReplacement;

@RunWith(RobolectricTestRunner.class)
public class ShareAndScanTest {

    /**
     * Intent extra under which the scanner returns the scanned text and the editor reads a URL to
     * import.
     */
    private static final String URL_EXTRA = "com.talretra.classschedule.common.URL";

    private Application app;
    private SharedPreferences prefs;
    private AppServerReplacement server;
    /**
     * Set only by openFromTimetable; backToTimetable resumes it, so that pair must be used
     * together.
     */
    private ActivityController<ActivityMain> main;

    @Before
    public void setUp() throws Exception {
        TestUtil.forgetFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A new server per test, so uploads from one test are never visible in another.
        server = AppServerReplacement.start(0);
        // Points the app at this server; tearDown clears it so the address does not outlive the
        // test.
        System.setProperty("classschedule.server", server.url());
    }

    @After
    public void tearDown() {
        // A test that stops the server itself leaves null here so it is not stopped twice.
        if (server != null) server.stop();
        System.clearProperty("classschedule.server");
    }

    /**
     * Sharing uploads the timetable and shows a QR code of its URL, which can then be sent as a
     * PNG through a chooser. Scanning that URL later restores the shared template and classes over
     * whatever was stored since.
     */
    @Test
    public void aSharedCodeHoldsTheUploadedTimetableAndImportingItReplacesTheStoredOne() throws Exception {
        TestUtil.storePaidOrder(prefs, System.currentTimeMillis());
        setClass(SchedulesType.MIDDLE, "英语");
        ActivityController<ActivityClassSetter> controller = openFromTimetable();
        ActivityClassSetter editor = controller.get();

        menu(editor, R.id.tv_share);
        // The code appears only after the upload finishes, so the wait is for the dialog and its
        // image, not just the dialog.
        TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareQrDialog
                && ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_code)).getDrawable() != null);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("来自于 中学课程表 的课程信息", text(share.findViewById(R.id.tv_desc)));
        assertTrue(text(share.findViewById(R.id.tv_date)).startsWith("有效期至 20"));
        // The URL is read from the pixels as a scanner would, and must point at this test's
        // server.
        String url = decode(((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_code)).getDrawable()).getBitmap());
        assertTrue(url, url.startsWith(server.url()));
        tap(share.findViewById(R.id.tv_positive));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertFalse(share.isShowing());

        // Locally the timetable changes after sharing; importing the shared code brings the shared one back.
        setClass(SchedulesType.MIDDLE, "数学");
        // The stored class and the selected template both change, so the import must restore both.
        AppPreferences.scheduleTypePref.putPreference(prefs, SchedulesType.UNIVERSITY);
        ConfirmDialog confirm = scanBack(editor, url);
        CharSequence tips = confirm.contentView.getText();
        assertEquals("扫描到分享的中学课程表，确定导入吗？\n（导入后将覆盖当前的模板和已有的课程）", tips.toString());
        Spanned spanned = (Spanned) tips;
        // The first colour span must cover exactly the template name inside the prompt.
        ForegroundColorSpan typeSpan = spanned.getSpans(0, tips.length(), ForegroundColorSpan.class)[0];
        assertEquals("中学课程表", tips.subSequence(spanned.getSpanStart(typeSpan), spanned.getSpanEnd(typeSpan)).toString());
        tap(confirm.positiveView);

        assertFalse(confirm.isShowing());
        assertEquals(SchedulesType.MIDDLE, AppPreferences.scheduleTypePref.getPreference(prefs));
        // Checked in the stored schedules, in the open editor's cell, and after returning, on the
        // main timetable.
        assertEquals("英语", SchedulesType.MIDDLE.schedules.getPreference(prefs).forenoon.sequence.get(0).curriculum.get(0).name);
        assertEquals("英语", text(editor.findViewById(R.id.tv_3_1)));
        backToTimetable(controller);
        assertEquals("英语", text(main.get().findViewById(R.id.tv_3_1)));
    }

    /**
     * A URL read from a camera frame is returned by the scanner to the editor, which asks before
     * importing. Cancelling leaves the stored data untouched, while confirming switches the
     * template. The old template can still be picked in the spinner.
     */
    @Test
    public void scanningAFrameWithAUrlReturnsItToTheEditorWhichAsksBeforeImporting() throws Exception {
        TestUtil.storePaidOrder(prefs, System.currentTimeMillis());
        // Uploads a data URL holding the UNIVERSITY template as Base64 JSON, so the shared
        // template differs from the stored MIDDLE one.
        String url = upload("data:application/json;base64," + UtilSecurity.encodeUTF8ToBase64(SchedulesType.UNIVERSITY.formatSchedulesType(prefs)));
        // The raw stored string, compared after cancelling to prove nothing was rewritten.
        String before = prefs.getString("SchedulesType.MIDDLE.schedules", null);
        ActivityClassSetter editor = openEditor();

        menu(editor, R.id.tv_scan);
        // The editor asks for the camera before it starts the scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission result is delivered by hand; only then does the editor start the scanner.
        editor.onRequestPermissionsResult(0x100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityQRCodeScanner.class.getName(), scan.getComponent().getClassName());
        ActivityController<ActivityQRCodeScanner> scanner = Robolectric.buildActivity(ActivityQRCodeScanner.class, scan).setup();
        // The frame's 300 by 300 size matches what frame builds.
        CameraManager.get().offerFrame(frame(url), 300, 300);
        // Decoding runs off the test thread, so the test waits for the scanner to finish.
        TestUtil.waitUntil(() -> scanner.get().isFinishing());
        ShadowActivity result = shadowOf(scanner.get());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(url, result.getResultIntent().getStringExtra(URL_EXTRA));
        scanner.pause().stop().destroy();

        shadowOf(editor).receiveResult(scan, result.getResultCode(), result.getResultIntent());
        TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.contentView.getText().toString().startsWith("扫描到分享的大学课程表"));
        tap(confirm.cancelView);
        assertFalse(confirm.isShowing());
        assertEquals(SchedulesType.MIDDLE, AppPreferences.scheduleTypePref.getPreference(prefs));
        assertEquals(before, prefs.getString("SchedulesType.MIDDLE.schedules", null));

        // Importing it shows its template in the spinner, from which the old one can be chosen again.
        tap(scanBack(editor, url).positiveView);
        Spinner spinner = editor.findViewById(R.id.spinner);
        assertEquals("大学课程表", spinner.getSelectedItem().toString());
        // Index 1 selects MIDDLE, as the assertion below shows; settle(0) runs the selection work
        // already posted.
        spinner.setSelection(1);
        TestUtil.settle(0);
        assertEquals(SchedulesType.MIDDLE, AppPreferences.scheduleTypePref.getPreference(prefs));
    }

    /**
     * Text that is not a URL is refused in the scanner with a toast, and scanning goes on. A URL
     * is accepted by the scanner, but the editor refuses it when its page holds no timetable or
     * when no share exists at it. Nothing stored changes in any of these cases.
     */
    @Test
    public void aCodeThatIsNotAUrlOrAUrlWithNoTimetableIsRefused() throws Exception {
        TestUtil.storePaidOrder(prefs, System.currentTimeMillis());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String before = prefs.getString("SchedulesType.MIDDLE.schedules", null);
        ActivityClassSetter editor = openEditor();
        menu(editor, R.id.tv_scan);
        Intent scan = shadowOf(app).getNextStartedActivity();
        ActivityController<ActivityQRCodeScanner> scanner = Robolectric.buildActivity(ActivityQRCodeScanner.class, scan).setup();

        CameraManager.get().offerFrame(frame("timetable 2024"), 300, 300);
        TestUtil.waitUntil(() -> "无效二维码 请重新扫描".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.get().isFinishing());
        // A URL served by the server whose content is plain text and not a timetable.
        String textPage = upload("no timetable here");
        CameraManager.get().offerFrame(frame(textPage), 300, 300); // scanning went on after the refusal
        TestUtil.waitUntil(() -> scanner.get().isFinishing());
        scanner.pause().stop().destroy();

        // The page with no timetable, then a share id the server was never given.
        for (String url : new String[]{textPage, server.url() + "app/share/999"}) {
            // Cleared so the wait below sees this round's toast and not the previous one.
            ShadowToast.reset();
            shadowOf(editor).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(URL_EXTRA, url));
            TestUtil.waitUntil(() -> "获取课表失败 请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        }
        assertEquals(SchedulesType.MIDDLE, AppPreferences.scheduleTypePref.getPreference(prefs));
        assertEquals(before, prefs.getString("SchedulesType.MIDDLE.schedules", null));
    }

    /**
     * Without a paid order both menu items open only the VIP dialog and start nothing. With a paid
     * order but no server, sharing reports failure with a toast and shows no code.
     */
    @Test
    public void sharingAndScanningNeedVipAndAServerThatIsDownIsReported() {
        ActivityClassSetter editor = openEditor();
        for (int item : new int[]{R.id.tv_share, R.id.tv_scan}) {
            menu(editor, item);
            Dialog vip = ShadowDialog.getLatestDialog();
            assertTrue(vip instanceof OpenVipDialog && vip.isShowing());
            vip.dismiss();
        }
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        TestUtil.storePaidOrder(prefs, System.currentTimeMillis());
        // Stopped and nulled here so tearDown does not stop it again.
        server.stop();
        server = null;
        menu(editor, R.id.tv_share);
        TestUtil.waitUntil(() -> "生成分享码失败 请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareQrDialog);
    }

    /**
     * Renames the first class of the first forenoon sequence of the given template in its stored
     * schedules.
     */
    private void setClass(SchedulesType type, String name) {
        Schedules schedules = type.schedules.getPreference(prefs);
        schedules.forenoon.sequence.get(0).curriculum.get(0).name = name;
        type.schedules.putPreference(prefs, schedules);
    }

    /** Stores content on the server as the app's share upload does; returns the URL it is served at. */
    private String upload(String content) throws Exception {
        // The served URL sits under map.url in the upload's JSON response.
        return new AppServerClient().uploadShare(app, content, "", "").response.getJSONObject("map").getString("url");
    }

    /** Opens the scanner from the menu and hands its result, the given URL, back to the editor. */
    private ConfirmDialog scanBack(ActivityClassSetter editor, String url) {
        // Granted first so the menu starts the scanner directly instead of asking for the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        menu(editor, R.id.tv_scan);
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityQRCodeScanner.class.getName(), scan.getComponent().getClassName());
        shadowOf(editor).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(URL_EXTRA, url));
        TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    /** A camera frame whose luminance plane holds a QR code of the text. */
    private static byte[] frame(String text) throws Exception {
        // Column x and row y of the matrix become byte y * 300 + x, so the luminance plane is
        // stored row by row.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // A 300 by 300 luminance plane plus half as many bytes again for colour: 90000 + 45000 =
        // 135000 bytes. The colour part stays zero.
        byte[] yuv = new byte[300 * 300 * 3 / 2];
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                yuv[y * 300 + x] = matrix.get(x, y) ? 0 : (byte) 255;
        return yuv;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Pixels are turned into luminance, binarized and decoded as a QR code; a bitmap with no
        // readable code makes the reader throw.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** Starts the timetable and taps its editor icon, as a user does. */
    private ActivityController<ActivityClassSetter> openFromTimetable() {
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        TestUtil.settle(200);
        tap(main.get().findViewById(R.id.iv_right));
        Intent next = shadowOf(app).getNextStartedActivity();
        main.pause();
        ActivityController<ActivityClassSetter> editor = Robolectric.buildActivity(ActivityClassSetter.class, next).setup();
        main.stop();
        TestUtil.settle(200);
        return editor;
    }

    private ActivityClassSetter openEditor() {
        ActivityClassSetter editor = Robolectric.buildActivity(ActivityClassSetter.class, new Intent(app, ActivityClassSetter.class)).setup().get();
        TestUtil.settle(200);
        return editor;
    }

    /**
     * Mirrors openFromTimetable: the editor pauses, the main screen comes back to the front, and
     * only then is the editor stopped and destroyed.
     */
    private void backToTimetable(ActivityController<ActivityClassSetter> editor) {
        editor.pause();
        main.restart().start().resume();
        editor.stop().destroy();
        TestUtil.settle(200);
    }

    /** Opens the editor's menu and taps one of its items. */
    private static void menu(ActivityClassSetter editor, int itemId) {
        ArrayList<View> found = new ArrayList<>();
        // The menu button is found by its label text; the first match is tapped.
        editor.getWindow().getDecorView().findViewsWithText(found, "更多", View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
        // The menu is a popup window whose content view holds the items by id.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId));
    }

    /** Waits out the app's double-tap guards (real time and the looper clock), then taps. */
    private static void tap(View view) {
        // The long settle before the tap waits out the guards; the short one after runs work the
        // tap posted.
        TestUtil.settle(550);
        assertTrue(view.performClick());
        TestUtil.settle(50);
    }

    private static String text(View view) {
        // A TextViewSetter wraps its text in an inner textView, so the text is read from that
        // view.
        TextView textView = view instanceof TextViewSetter ? ((TextViewSetter) view).textView : (TextView) view;
        return textView.getText().toString();
    }
}
