package com.talretra.classschedule.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.OpenVipDialog;
import com.talretra.classschedule.entity.Class;
import com.talretra.classschedule.entity.Person;
import com.talretra.classschedule.launch.AdDispatcher;
import com.talretra.classschedule.remote.BitmapShare;
import com.xiaotian.util.UtilDateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class ActivityClassDetail extends BaseActivity {
    private Class classData;
    private Person teacher;
    private Person representative;
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_class_detail);

        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityClassDetail.this.finish();
            }
        });
        classData = new Class.ClassMap().parseValue(getIntent().getStringExtra("com.talretra.everydayenglish.common.KEY_DATA"));

        if (classData == null) {
            return;
        }
        showLoading();
        bindClassDetail();


        if (AdConfig.isAdEnabled()) {
            findCachedView(R.id.toolbar).postDelayed(new Runnable() {
                public final void run() {
                    AdDispatcher.showBannerAd(ActivityClassDetail.this.getActivityContext(), ActivityClassDetail.this.findCachedView(R.id.flb));
                    AdDispatcher.initAdWithOptions(ActivityClassDetail.this.getActivityContext(), 5, 1, true);
                    AdDispatcher.showAdWithOptions(ActivityClassDetail.this.getActivityContext(), ActivityClassDetail.this.findCachedView(R.id.fl_0), 2, 1);
                    AdDispatcher.showAdWithOptions(ActivityClassDetail.this.getActivityContext(), ActivityClassDetail.this.findCachedView(R.id.fl_1), 2, 1);
                    AdDispatcher.showAdWithOptions(ActivityClassDetail.this.getActivityContext(), ActivityClassDetail.this.findCachedView(R.id.fl_2), 2, 1);
                    AdDispatcher.showAdWithOptions(ActivityClassDetail.this.getActivityContext(), ActivityClassDetail.this.findCachedView(R.id.fl_3), 2, 1);
                    AdDispatcher.showAdWithOptions(ActivityClassDetail.this.getActivityContext(), ActivityClassDetail.this.findCachedView(R.id.fl_4), 2, 1);
                    AdDispatcher.showAdWithOptions(ActivityClassDetail.this.getActivityContext(), ActivityClassDetail.this.findCachedView(R.id.fl_5), 2, 1);
                }
            }, 500L);
        }
    }

    private final void bindClassDetail() {

        // Resolve the teacher and representative from the stored person list
        if (classData != null && (classData.teacherId != null || classData.representativeId != null)) {
            ArrayList<Person> persons = AppPreferences.scheduleTypePref.getPreference(getAppPreferences()).persons.getPreference(getAppPreferences());
            for (Person person : persons) {
                String id = person.id;
                Class classDataId = ActivityClassDetail.this.classData;

                if (Objects.equals(id, classDataId != null ? classDataId.teacherId : null)) {
                    teacher = person;
                } else {
                    String id2 = person.id;
                    Class classDataPid = ActivityClassDetail.this.classData;
                    if (Objects.equals(id2, classDataPid != null ? classDataPid.representativeId : null)) {
                        representative = person;
                    }
                }
            }
        }

        TextView et_content = (TextView) findCachedView(R.id.et_content);
        Class classDataName = this.classData;
        et_content.setText((classDataName != null ? classDataName.name : null) != null ? (CharSequence) classDataName.name : (CharSequence) "");
        TextView et_content2 = (TextView) findCachedView(R.id.et_content);
        Class classDataColor = this.classData;
        et_content2.setTextColor(classDataColor != null ? classDataColor.colorText : Color.BLACK);


        TextView tvCycle = (TextView) findCachedView(R.id.tv_cycle);
        Class classDataWeeks = this.classData;
        String weeksName = classDataWeeks != null ? classDataWeeks.getWeeksName() : null;
        tvCycle.setText(weeksName != null ? weeksName : "");
        TextView tvRoom = (TextView) findCachedView(R.id.tv_room);
        Class classDataRoom = this.classData;
        tvRoom.setText((classDataRoom != null ? classDataRoom.classroom : null) != null ? (CharSequence) classDataRoom.classroom : (CharSequence) "");
        TextView tvNote = (TextView) findCachedView(R.id.tv_note);

        Class classDataNote = this.classData;
        tvNote.setText((classDataNote != null ? classDataNote.notes : null) != null ? (CharSequence) classDataNote.notes : (CharSequence) "");

        if (this.teacher != null) {
            FrameLayout fl_main_teacher = (FrameLayout) findCachedView(R.id.fl_main_teacher);
            fl_main_teacher.setVisibility(View.GONE);
            CardView cvTeacher = (CardView) findCachedView(R.id.cv_teacher);
            cvTeacher.setVisibility(View.VISIBLE);
            TextView tvTeacher = (TextView) findCachedView(R.id.tv_teacher);
            Person teacherName = this.teacher;
            tvTeacher.setText((teacherName != null ? teacherName.name : null) != null ? (CharSequence) teacherName.name : (CharSequence) "");
            Person sex = this.teacher;
            if ((sex != null ? sex.sex : null) != null) {

                TextView tvTeacher2 = (TextView) findCachedView(R.id.tv_teacher);
                Person sex2 = this.teacher;
                tvTeacher2.setCompoundDrawablesWithIntrinsicBounds(0, 0, Objects.equals(Person.SEX_MALE, sex2 != null ? sex2.sex : null) ? R.drawable.ic_sex_m : R.drawable.ic_sex_f, 0);
            }
            TextView tvTeacherPhone = (TextView) findCachedView(R.id.tv_teacher_phone);
            Person phone = this.teacher;
            tvTeacherPhone.setText((phone != null ? phone.phone : null) != null ? (CharSequence) phone.phone : (CharSequence) "");
            TextView tvTeacherBirthday = (TextView) findCachedView(R.id.tv_teacher_birthday);
            Person birthday = this.teacher;
            tvTeacherBirthday.setText((birthday != null ? birthday.birthday : null) != null ? (CharSequence) birthday.birthday : (CharSequence) "");
            TextView tvTeacherEmail = (TextView) findCachedView(R.id.tv_teacher_email);
            Person email = this.teacher;
            tvTeacherEmail.setText((email != null ? email.email : null) != null ? (CharSequence) email.email : (CharSequence) "");
            TextView tvTeacherWechat = (TextView) findCachedView(R.id.tv_teacher_wechat);
            Person wechat = this.teacher;
            tvTeacherWechat.setText((wechat != null ? wechat.wechat : null) != null ? (CharSequence) wechat.wechat : (CharSequence) "");
            TextView tvTeacherQq = (TextView) findCachedView(R.id.tv_teacher_qq);
            Person qq = this.teacher;
            tvTeacherQq.setText((qq != null ? qq.qq : null) != null ? (CharSequence) qq.qq : (CharSequence) "");
            TextView tvTeacherAddress = (TextView) findCachedView(R.id.tv_teacher_address);
            Person address = this.teacher;
            tvTeacherAddress.setText((address != null ? address.address : null) != null ? (CharSequence) address.address : (CharSequence) "");
            TextView tvTeacherNote = (TextView) findCachedView(R.id.tv_teacher_note);
            Person notes = this.teacher;
            tvTeacherNote.setText((notes != null ? notes.notes : null) != null ? (CharSequence) notes.notes : (CharSequence) "");
        } else {
            FrameLayout fl_main_teacher2 = (FrameLayout) findCachedView(R.id.fl_main_teacher);
            fl_main_teacher2.setVisibility(View.VISIBLE);
            CardView cvTeacher2 = (CardView) findCachedView(R.id.cv_teacher);
            cvTeacher2.setVisibility(View.GONE);


            TextView tvMainTeacher = (TextView) findCachedView(R.id.tv_main_teacher);
            tvMainTeacher.setText(classData == null ? (CharSequence) "" : classData.teacherName != null ? (CharSequence) classData.teacherName : (CharSequence) "");
        }

        if (this.representative != null) {
            FrameLayout fl_main_representative = (FrameLayout) findCachedView(R.id.fl_main_representative);
            fl_main_representative.setVisibility(View.GONE);
            CardView cvRepresentative = (CardView) findCachedView(R.id.cv_representative);
            cvRepresentative.setVisibility(View.VISIBLE);
            TextView tvRepresentative = (TextView) findCachedView(R.id.tv_representative);
            Person tvRepresentativename = this.representative;
            tvRepresentative.setText((tvRepresentativename != null ? tvRepresentativename.name : null) != null ? (CharSequence) tvRepresentativename.name : (CharSequence) "");
            Person repsex = this.representative;
            if ((repsex != null ? repsex.sex : null) != null) {

                TextView tvRepresentative2 = (TextView) findCachedView(R.id.tv_representative);
                Person representativeSex = this.representative;

                tvRepresentative2.setCompoundDrawablesWithIntrinsicBounds(0, 0, Objects.equals(Person.SEX_MALE, representativeSex != null ? representativeSex.sex : null) ? R.drawable.ic_sex_m : R.drawable.ic_sex_f, 0);
            }
            TextView tvRepresentativePhone = (TextView) findCachedView(R.id.tv_representative_phone);
            Person phone2 = this.representative;
            tvRepresentativePhone.setText((phone2 != null ? phone2.phone : null) != null ? (CharSequence) phone2.phone : (CharSequence) "");
            TextView tvRepresentativeBirthday = (TextView) findCachedView(R.id.tv_representative_birthday);
            Person birthday2 = this.representative;
            tvRepresentativeBirthday.setText((birthday2 != null ? birthday2.birthday : null) != null ? (CharSequence) birthday2.birthday : (CharSequence) "");
            TextView tvRepresentativeEmail = (TextView) findCachedView(R.id.tv_representative_email);
            Person email2 = this.representative;
            tvRepresentativeEmail.setText((email2 != null ? email2.email : null) != null ? (CharSequence) email2.email : (CharSequence) "");
            TextView tvRepresentativeWechat = (TextView) findCachedView(R.id.tv_representative_wechat);
            Person wechat2 = this.representative;
            tvRepresentativeWechat.setText((wechat2 != null ? wechat2.wechat : null) != null ? (CharSequence) wechat2.wechat : (CharSequence) "");
            TextView tvRepresentativeQq = (TextView) findCachedView(R.id.tv_representative_qq);
            Person qq2 = this.representative;
            tvRepresentativeQq.setText((qq2 != null ? qq2.qq : null) != null ? (CharSequence) qq2.qq : (CharSequence) "");
            TextView tvRepresentativeAddress = (TextView) findCachedView(R.id.tv_representative_address);
            Person address2 = this.representative;
            tvRepresentativeAddress.setText((address2 != null ? address2.address : null) != null ? (CharSequence) address2.address : (CharSequence) "");
            TextView tvRepresentativeNote = (TextView) findCachedView(R.id.tv_representative_note);
            Person notes2 = this.representative;
            tvRepresentativeNote.setText((notes2 != null ? notes2.notes : null) != null ? (CharSequence) notes2.notes : (CharSequence) "");
        } else {
            FrameLayout flMainRepresentative = (FrameLayout) findCachedView(R.id.fl_main_representative);
            flMainRepresentative.setVisibility(View.VISIBLE);
            CardView cvRepresentative1 = (CardView) findCachedView(R.id.cv_representative);
            cvRepresentative1.setVisibility(View.GONE);
            TextView tvMainRepresentative = (TextView) findCachedView(R.id.tv_main_representative);
            tvMainRepresentative.setText(classData == null ? (CharSequence) "" : classData.representativeName != null ? (CharSequence) classData.representativeName : (CharSequence) "");
        }

        hideLoading();
    }

    // Looks up a view by id once and caches it
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    public final void onClickShare(View view) {
        if (UtilDateTime.isClickFast()) {
            return;
        }
        String[] mRequestPermissions = new String[]{
        };
        String[] permissions = mRequestPermissions;
        if (!AdConfig.hasPermissions(getActivityContext(), permissions)) {
            Object rejected = AppPreferences.rejectPermissionPref.getPreference(getAppPreferences());
            boolean rejectPermission = (boolean) ((boolean) rejected);
            if (rejectPermission) {
                showToast("\u4f60\u5df2\u62d2\u7edd\u6388\u6743, \u8bf7\u5148\u6388\u6743");
                return;
            }
        }
        if (AdConfig.shouldShowVip(getAppPreferences())) {
            new OpenVipDialog(this).show();
            return;
        }
        new BitmapShare(this).shareView(findCachedView(R.id.ll_class));
    }


}
