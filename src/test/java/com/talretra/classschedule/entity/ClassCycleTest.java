package com.talretra.classschedule.entity;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ClassCycleTest {

    @Test
    public void theWeekCyclesOfTheSlotsDecideWhichClassAWeekShows() {
        Class main = slot(null);
        assertSame(main, main.getCurrentClass(1));

        Class odd = slot(Class.ODD_WEEK), even = slot(Class.EVEN_WEEK), custom = slot("3,4,10");
        main.otherClass = new ArrayList<>();
        main.otherClass.add(odd);
        main.otherClass.add(even);
        main.otherClass.add(custom);
        assertSame(odd, main.getCurrentClass(1));
        assertSame(even, main.getCurrentClass(2));
        // Named weeks win over odd and even: "3,4,10" holds week 10 but not week 1 or 0.
        assertSame(custom, main.getCurrentClass(3));
        assertSame(custom, main.getCurrentClass(4));
        assertSame(custom, main.getCurrentClass(10));
        assertSame(odd, main.getCurrentClass(11));

        // Weeks no slot names show the class itself; a slot for every week is never picked.
        main.otherClass.remove(odd);
        main.otherClass.add(slot(null));
        assertSame(main, main.getCurrentClass(5));
        assertSame(even, main.getCurrentClass(6));
    }

    private static Class slot(String weeks) {
        Class clazz = new Class();
        clazz.weeks = weeks;
        return clazz;
    }
}
