/*
 * Checks the about screen and the HTML page it opens, building each activity in Robolectric and
 * reading the intents it starts from the application shadow. One test runs under xxhdpi qualifiers
 * to check the web view's default font size. The other clicks the ICP, rating, feedback and
 * support entries in turn, each click consuming the next started intent. click finds a view by its
 * text and fails unless exactly one view matches.
 */
package com.talretra.classschedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {

    @Test
    @Config(qualifiers = "xxhdpi")
    public void anHtmlPageKeepsTheWebViewsSixteenPixelFontOnADenseScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HtmlActivity.class).putExtra("html", "<p>课程表</p>");
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        // 16 must hold on an xxhdpi screen, so the font size is not scaled with density.
        assertEquals(16, html.webView.getSettings().getDefaultFontSize());
    }

    @Test
    public void aboutShowsTheYearAndOpensIcpRateFeedbackAndTheAdPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, new Intent(app, ActivityAbout.class)).setup().get();
        ShadowApplication shadowApp = shadowOf(app);
        // Lets the screen's background work finish before any text is read.
        TestUtil.settle(300);

        String copyright = ((TextView) about.findViewById(R.id.help_copyright)).getText().toString();
        assertTrue(copyright, copyright.contains("©2013-" + Calendar.getInstance().get(Calendar.YEAR) + " "));

        about.findViewById(R.id.tv_tcp).performClick();
        Intent icp = shadowApp.getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), icp.getComponent().getClassName());
        // The started intent is built into a real HtmlActivity so the URL its web view loads can
        // be checked.
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, icp).setup().get();
        assertEquals("https://beian.miit.gov.cn", shadowOf(html.webView).getLastLoadedUrl());

        // No market app answers: the web page.
        click(about, "应用市场评分");
        assertEquals("http://play.google.com/store/apps/details?id=com.talretra.classschedule",
                shadowApp.getNextStartedActivity().getDataString());
        // A market app answers: its page for this app.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "market.app";
        market.activityInfo.name = "Market";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=dummy")), market);
        // Real time, not looper time, passes before this click and the next one.
        Thread.sleep(600);
        click(about, "应用市场评分");
        assertEquals("market://details?id=com.talretra.classschedule", shadowApp.getNextStartedActivity().getDataString());

        Thread.sleep(600);
        click(about, "意见反馈");
        assertEquals(ActivityFeedback.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        // A long press, not a click, on the support view opens the ad page.
        about.findViewById(R.id.help_support).performLongClick();
        assertEquals(ActivityAD.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    static void click(android.app.Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Matching is by case-insensitive substring, so any other label containing the text would
        // raise the count above one.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // The text is the failure message, so a failure shows which label matched zero or several
        // views.
        assertEquals(text, 1, views.size());
        views.get(0).performClick();
    }
}
