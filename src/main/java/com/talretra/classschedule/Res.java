package com.talretra.classschedule;

/**
 * Short names of the generated resource ids used by the timetable editor.
 */
public final class Res {

    public static final class Id {
        public static final int cl_class = R.id.cl_class;
        public static final int toolbar = R.id.toolbar;
        public static final int spinner = R.id.spinner;
        public static final int flb = R.id.flb;
        public static final int fl0 = R.id.fl0;
        public static final int fl1 = R.id.fl1;
        public static final int fl2 = R.id.fl2;
        public static final int fl3 = R.id.fl3;
        public static final int fl4 = R.id.fl4;
        public static final int fl5 = R.id.fl5;
    }
}
