/*
 * Launches twelve activities one at a time. Each is first checked for a manifest entry, since
 * resolveActivityInfo returns null for an activity that is not declared, and then run through
 * setup(). None may be finishing afterwards, and each assertion carries the screen's simple class
 * name to show which one failed.
 */
package com.talretra.classschedule.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityStubScreensTest {

    @Test
    public void theEmptyAndLayoutOnlyScreensAreDeclaredAndOpen() {
        Application app = RuntimeEnvironment.getApplication();
        Class<?>[] screens = {ActivityClassNew.class, ActivityNoteDetail.class, ActivityNoteSearch.class,
                ActivityClassSetterHelp.class, ActivityAlarm.class, ActivityCalculator.class, ActivityDiary.class,
                ActivityMenstruation.class, ActivityNote.class, ActivityPerson.class, ActivityStopWatch.class,
                ActivityWidgetSetter.class};
        for (Class<?> screen : screens) {
            Intent intent = new Intent(app, screen);
            assertNotNull(screen.getSimpleName(), intent.resolveActivityInfo(app.getPackageManager(), 0));
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            assertFalse(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
