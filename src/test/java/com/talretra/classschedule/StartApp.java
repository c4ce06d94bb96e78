/*
 * Runs the app in Robolectric the way a launcher would and reports each screen it reaches. It
 * starts a local app server and publishes its URL in the classschedule.server system property,
 * then resolves the launcher activity from the manifest. From there it follows each activity the
 * current screen starts, up to five screens. For every screen it pumps the main looper while
 * background threads run, prints the visible texts of the window and of any dialog still showing,
 * and draws the window into a bitmap file. printTexts and writePng only read the view tree, so
 * their order does not matter.
 */
package com.talretra.classschedule;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import appserver.AppServerReplacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): does the host's part only. It starts the activity that the manifest's
 * MAIN/LAUNCHER intent names, starts each activity the app then asks for, prints the texts each
 * screen shows and writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServerReplacement server = AppServerReplacement.start(0); // the app's server, on this machine
        // The property is set before any activity is built, so the app sees the server address
        // from its very first screen on.
        System.setProperty("classschedule.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // normal permissions, which a device grants at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first match; with no MAIN/LAUNCHER activity in the manifest this throws
        // IndexOutOfBoundsException and the run stops.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        // The resolved intent only carries action, category and package; giving it a component
        // lets the loop load the activity class by name.
        intent.setClassName(app, info.activityInfo.name);
        // The loop ends when a screen started nothing (getNextStartedActivity returned null) or
        // after screen 5, so an app that keeps starting activities still terminates.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Forty rounds of 100 ms real sleep plus 100 ms of looper time give background threads
            // about four seconds of wall time and let their posted results run on the main thread.
            for (int i = 0; i < 40; i++) { // the app's background work runs on real threads
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + screen + ": " + type.getSimpleName());
            printTexts(root);
            // getLatestDialog can return a dialog from an earlier screen of this same run, so
            // isShowing filters out ones already dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog on screen " + screen);
                printTexts(dialog.getWindow().getDecorView());
            }
            writePng(root, new File("target/screen-" + screen + "-" + type.getSimpleName() + ".png"));
            // Only the oldest intent started by this screen is followed; further ones stay queued
            // and are taken as later screens.
            intent = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is a TextView too, so field contents are printed; hints are not, since getText
        // excludes them.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void writePng(View root, File file) throws Exception {
        // A window never laid out reports 0 by 0; createBitmap rejects zero sizes, so the fallback
        // 1080 by 1920 keeps drawing possible.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file + ")");
    }
}
