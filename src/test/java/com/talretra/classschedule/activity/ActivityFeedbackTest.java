/*
 * Robolectric tests for the feedback screens against AppServerReplacement, a local server started
 * before each test and stopped after it. The server's URL is passed to the app through the
 * classschedule.server system property, which is cleared afterwards. One test follows a topic into
 * the commit screen, submits it, and checks the recorded fields, the success toast and the result
 * that finishes the topic screen. The other checks that an empty suggestion is not sent and that a
 * stopped server leads to a failure toast while the commit screen stays open.
 */
package com.talretra.classschedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServerReplacement;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedbackTest {

    private AppServerReplacement server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; url() then reports its real address.
        server = AppServerReplacement.start(0);
        System.setProperty("classschedule.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that later tests do not point at a server that has stopped.
        System.clearProperty("classschedule.server");
    }

    @Test
    public void aTopicOpensTheCommitScreenWhoseSentFeedbackClosesBothScreens() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, new Intent(app, ActivityFeedback.class)).setup().get();
        ActivityAboutTest.click(feedback, "使用建议");
        // Started for a result, so the commit screen's result can be handed back to this screen
        // below.
        ShadowActivity.IntentForResult started = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(ActivityFeedbackCommit.class.getName(), started.intent.getComponent().getClassName());

        ActivityFeedbackCommit commit = Robolectric.buildActivity(ActivityFeedbackCommit.class, started.intent).setup().get();
        ((EditText) commit.findViewById(R.id.et_connection)).setText("qq 12345");
        ((EditText) commit.findViewById(R.id.et_content)).setText("希望增加单双周");
        ActivityAboutTest.click(commit, "提交");
        // Waits until the commit screen finishes, which happens only after a successful send.
        TestUtil.waitUntil(commit::isFinishing);

        assertEquals(1, server.feedback.size());
        assertEquals("qq 12345", server.feedback.get(0).get("connection"));
        assertEquals("希望增加单双周", server.feedback.get(0).get("suggest"));
        assertTrue(server.feedback.get(0).get("phoneInfo").contains("Roaming:")); // whole without the phone-state permission
        assertEquals("提交成功 感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(commit).getResultCode());
        // The two activities were built separately, so the commit screen's result is delivered to
        // the topic screen by hand.
        shadowOf(feedback).receiveResult(started.intent, shadowOf(commit).getResultCode(), shadowOf(commit).getResultIntent());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void anEmptySuggestionIsNotSentAndAnUnreachableServerIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityFeedbackCommit commit = Robolectric.buildActivity(ActivityFeedbackCommit.class, new Intent(app, ActivityFeedbackCommit.class)).setup().get();
        ((EditText) commit.findViewById(R.id.et_connection)).setText("qq 12345");
        ActivityAboutTest.click(commit, "提交");
        // A fixed wait rather than waitUntil, since nothing should finish here.
        TestUtil.settle(500);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback.isEmpty());

        // With the server stopped, the next submit cannot connect and must report failure.
        server.stop();
        ((EditText) commit.findViewById(R.id.et_content)).setText("希望增加单双周");
        ActivityAboutTest.click(commit, "提交");
        TestUtil.waitUntil(() -> "提交失败 请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(commit.isFinishing());
    }
}
