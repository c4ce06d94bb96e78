/*
 * Posts feedback through AppServerClient to a local replacement server found through the
 * classschedule.server property. It checks the four stored fields and that the result is null once
 * the server has stopped.
 */
package com.talretra.classschedule.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talretra.classschedule.entity.HttpResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import appserver.AppServerReplacement;

@RunWith(RobolectricTestRunner.class)
public class AppServerClientTest {

    @Test
    public void submitFeedbackReportsTheStoredFeedbackAndNullWhenTheServerIsGone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServerReplacement server = AppServerReplacement.start(0);
        System.setProperty("classschedule.server", server.url());
        try {
            // The stored map keys the contact as "connection", the message as "suggest", the
            // device text as "phoneInfo", and adds the app's package name.
            HttpResult result = new AppServerClient().submitFeedback(app, "mail@example.com", "课表很好用", "device");
            assertTrue(result.flag);
            Map<String, String> stored = server.feedback.get(0);
            assertEquals("mail@example.com", stored.get("connection"));
            assertEquals("课表很好用", stored.get("suggest"));
            assertEquals("device", stored.get("phoneInfo"));
            assertEquals(app.getPackageName(), stored.get("appPackage"));

            server.stop();
            // With the server gone, submitFeedback returns null instead of an HttpResult.
            assertNull(new AppServerClient().submitFeedback(app, "mail@example.com", "课表很好用", "device"));
        } finally {
            server.stop();
            // The property is cleared in finally so that later tests do not reach a stopped
            // server.
            System.clearProperty("classschedule.server");
        }
    }
}
