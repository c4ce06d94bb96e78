package com.talretra.classschedule;

/**
 * Older names of the generated resource ids, kept for the screens that use them.
 */
public final class IdHolder {

    public static final class ViewIds {
        public static final int cv_representative = R.id.cv_representative;
        public static final int cv_teacher = R.id.cv_teacher;
        public static final int et_content = R.id.et_content;
        public static final int fl0 = R.id.fl0;
        public static final int fl1 = R.id.fl1;
        public static final int fl2 = R.id.fl2;
        public static final int fl3 = R.id.fl3;
        public static final int fl4 = R.id.fl4;
        public static final int fl5 = R.id.fl5;
        public static final int fl_0 = R.id.fl_0;
        public static final int fl_1 = R.id.fl_1;
        public static final int fl_2 = R.id.fl_2;
        public static final int fl_3 = R.id.fl_3;
        public static final int fl_4 = R.id.fl_4;
        public static final int fl_5 = R.id.fl_5;
        public static final int fl_class = R.id.fl_class;
        public static final int fl_main_representative = R.id.fl_main_representative;
        public static final int fl_main_teacher = R.id.fl_main_teacher;
        public static final int flb = R.id.flb;
        public static final int iv_left = R.id.iv_left;
        public static final int iv_next = R.id.iv_next;
        public static final int iv_pre = R.id.iv_pre;
        public static final int iv_right = R.id.iv_right;
        public static final int iv_today = R.id.iv_today;
        public static final int ll_class = R.id.ll_class;
        public static final int pullRefreshView = R.id.pullRefreshView;
        public static final int reside_layout = R.id.reside_layout;
        public static final int toolbar = R.id.toolbar;
        public static final int tvCopyright = R.id.tvCopyright;
        public static final int tv_cycle = R.id.tv_cycle;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_main_representative = R.id.tv_main_representative;
        public static final int tv_main_teacher = R.id.tv_main_teacher;
        public static final int tv_note = R.id.tv_note;
        public static final int tv_representative = R.id.tv_representative;
        public static final int tv_representative_address = R.id.tv_representative_address;
        public static final int tv_representative_birthday = R.id.tv_representative_birthday;
        public static final int tv_representative_email = R.id.tv_representative_email;
        public static final int tv_representative_note = R.id.tv_representative_note;
        public static final int tv_representative_phone = R.id.tv_representative_phone;
        public static final int tv_representative_qq = R.id.tv_representative_qq;
        public static final int tv_representative_wechat = R.id.tv_representative_wechat;
        public static final int tv_room = R.id.tv_room;
        public static final int tv_teacher = R.id.tv_teacher;
        public static final int tv_teacher_address = R.id.tv_teacher_address;
        public static final int tv_teacher_birthday = R.id.tv_teacher_birthday;
        public static final int tv_teacher_email = R.id.tv_teacher_email;
        public static final int tv_teacher_note = R.id.tv_teacher_note;
        public static final int tv_teacher_phone = R.id.tv_teacher_phone;
        public static final int tv_teacher_qq = R.id.tv_teacher_qq;
        public static final int tv_teacher_wechat = R.id.tv_teacher_wechat;
        public static final int tv_version = R.id.tv_version;
        public static final int tv_w_c = R.id.tv_w_c;
    }

    public static final class id {
        public static final int fl0 = R.id.fl0;
        public static final int fl1 = R.id.fl1;
        public static final int fl2 = R.id.fl2;
        public static final int fl3 = R.id.fl3;
        public static final int fl4 = R.id.fl4;
        public static final int fl5 = R.id.fl5;
        public static final int flb0 = R.id.flb0;
        public static final int help_copyright = R.id.help_copyright;
        public static final int help_support = R.id.help_support;
        public static final int tvVip = R.id.tvVip;
        public static final int tv_tcp = R.id.tv_tcp;
        public static final int toolBar = R.id.toolbar;
    }

    public static final class styleable {
        public static final int[] Rotate3dAnimation = R.styleable.Rotate3dAnimation;
    }
}
