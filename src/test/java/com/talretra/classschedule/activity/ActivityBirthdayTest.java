/*
 * Tests the birthday list and the detail screen that adds to it. The list is reached from the main
 * screen's side menu; after rows are saved directly through UtilBirthday, a fresh list is built to
 * show them. The detail screen is driven by filling its name field, confirming the date dialog and
 * pressing save. Its RESULT_OK is then handed back to the list, which reloads. The two find
 * helpers search the view tree by text or hint and by view class, and rows reads each row's name
 * and date.
 */
package com.talretra.classschedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.entity.Birthday;
import com.talretra.classschedule.entity.UtilBirthday;
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityBirthdayTest {

    @Test
    public void theSideMenuOpensTheListWhichShowsTheEmptyHintThenTheBirthdaysNewestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestUtil.settle(300);
        // The main screen may start activities while settling; clearing them makes the next
        // started intent the one from the menu click.
        shadowOf(app).clearNextStartedActivities();
        find(main.getWindow().getDecorView(), "生日提醒").performClick();
        TestUtil.settle(100);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityBirthday.class.getName(), intent.getComponent().getClassName());

        // The same intent builds a second list later, after rows are saved.
        ActivityBirthday empty = Robolectric.buildActivity(ActivityBirthday.class, intent).setup().get();
        TestUtil.settle(300);
        TextView hint = ((PullRefreshRecycleView) empty.findViewById(R.id.pullRefreshView)).getLoadingView().getEmptyHint();
        assertTrue(hint.isShown());
        assertEquals("你还没有任何生日提醒 点击右上角添加 >_<", hint.getText().toString());

        save(app, "小明", "2000年05月10日");
        save(app, "小红", "1999年12月01日");
        // Both rows were saved before this list was built, so they come from its initial load.
        ActivityBirthday list = Robolectric.buildActivity(ActivityBirthday.class, intent).setup().get();
        TestUtil.settle(300);
        assertEquals(List.of("小红 1999年12月01日", "小明 2000年05月10日"), rows(list));
    }

    @Test
    public void theAddButtonOpensTheDetailWhichSavesANamedBirthdayAndTheListReloadsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityBirthday list = Robolectric.buildActivity(ActivityBirthday.class).setup().get();
        TestUtil.settle(300);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        find(list.getWindow().getDecorView(), "添加").performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityBirthdayDetail.class.getName(), intent.getComponent().getClassName());

        // An empty name is not saved.
        ActivityBirthdayDetail unnamed = Robolectric.buildActivity(ActivityBirthdayDetail.class, intent).setup().get();
        // A date is picked but the name stays empty, so only the name is missing.
        pickDate(unnamed);
        find(unnamed.getWindow().getDecorView(), "保存").performClick();
        assertFalse(unnamed.isFinishing());
        assertEquals("请输入姓名并选择生日", ShadowToast.getTextOfLatestToast());
        // The refused save wrote nothing to the store.
        assertTrue(new UtilBirthday(app).queryAll().isEmpty());

        ActivityBirthdayDetail detail = Robolectric.buildActivity(ActivityBirthdayDetail.class, intent).setup().get();
        ((EditText) detail.findViewById(R.id.et_name)).setText("小明");
        pickDate(detail);
        // Confirming the picker unchanged yields 2000年01月01日, so that is its starting date.
        assertEquals("2000年01月01日", ((TextView) detail.findViewById(R.id.tv_birthday)).getText().toString());
        find(detail.getWindow().getDecorView(), "保存").performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        List<Birthday> saved = new UtilBirthday(app).queryAll();
        assertEquals(1, saved.size());
        assertEquals("小明", saved.get(0).getName());
        assertEquals("2000年01月01日", saved.get(0).getBirthdaySolar());

        // The list gets RESULT_OK back for its request and reloads from the store, now holding one
        // row.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        TestUtil.settle(300);
        assertEquals(List.of("小明 2000年01月01日"), rows(list));
    }

    private static void pickDate(Activity detail) {
        find(detail.getWindow().getDecorView(), "请选择生日").performClick();
        // tv_positive in the latest dialog confirms the date the picker currently shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
    }

    private static void save(Application app, String name, String solar) {
        Birthday birthday = new Birthday();
        birthday.setName(name);
        birthday.setBirthdaySolar(solar);
        new UtilBirthday(app).save(birthday);
    }

    /** "name date" of each row the list shows, top to bottom. */
    private static List<String> rows(Activity list) {
        RecyclerView recycler = find(list.findViewById(R.id.pullRefreshView), RecyclerView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (row.findViewById(R.id.tv_name) == null) continue; // the "no more" footer
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_date)).getText());
        }
        return rows;
    }

    private static View find(View view, String text) {
        // Matches exact text or exact hint; String.valueOf turns a missing hint into "null", which
        // matches only if that word is searched for.
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString()) || text.equals(String.valueOf(((TextView) view).getHint())))) {
            // A non-clickable label returns its parent, so performClick reaches a container that
            // may hold the listener; a view whose parent is not a View, such as the decor view, is
            // returned itself.
            return view.isClickable() || !(view.getParent() instanceof View) ? view : (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                // Depth-first with children in order, so the first match found wins.
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Returns the first view of the type in depth-first order, starting with the given view
        // itself.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
