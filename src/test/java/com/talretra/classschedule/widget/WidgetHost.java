package com.talretra.classschedule.widget;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.activity.ActivityAccess;
import com.talretra.classschedule.activity.ActivityMain;
import com.talretra.classschedule.common.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher's part for widget tests (use with {@code @Config(shadows = WidgetHost.class)}):
 * a launcher merges a partial update into the widget views it shows, where Robolectric's host
 * drops it; taps and the way ActivityAccess goes on to the screen a widget asked for.
 */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
    }

    static WidgetHost host() {
        return Shadow.extract(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Taps a view of the widget; the widgets drop taps that come within 200 ms of the last. */
    static void tap(int widgetId, int viewId) {
        TestUtil.settle(250);
        host().getViewFor(widgetId).findViewById(viewId).performClick();
        TestUtil.settle(0);
    }

    static TextView text(int widgetId, int viewId) {
        return host().getViewFor(widgetId).findViewById(viewId);
    }

    /**
     * Runs ActivityAccess (consent given, its install-time permissions granted) and the ActivityMain
     * it opens; returns the intent of the screen ActivityMain goes on to.
     */
    static Intent throughAccess(Intent accessIntent) {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.privateServicePref.putPreference(PreferenceManager.getDefaultSharedPreferences(app), false);
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE, Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
        Robolectric.buildActivity(ActivityAccess.class, accessIntent).setup();
        TestUtil.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(ActivityMain.class, main).setup();
        TestUtil.settle(0);
        return shadowOf(app).getNextStartedActivity();
    }
}
