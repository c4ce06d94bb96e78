/*
 * Shows one class's details. onCreate parses the class from the intent's KEY_DATA string.
 * bindClassDetail then matches the class's teacher and representative ids against the person list
 * stored in app preferences and fills the text views, switching each contact between a full card
 * and a plain name line. All view lookups go through findCachedView, which keeps found views in
 * viewCache. When ads are enabled they are placed half a second after creation, and onClickShare
 * puts a click debounce, a permission check and a VIP prompt in front of sharing the class layout.
 */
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
    /**
     * Parsed once in onCreate from the intent extra; when it is null, nothing is bound and no ads
     * are scheduled.
     */
    private Class classData;
    /**
     * Set only when a stored person's id equals classData.teacherId; while it stays null, the
     * plain-name layout is chosen.
     */
    private Person teacher;
    /**
     * Set only when a stored person's id equals classData.representativeId and that person did not
     * already match the teacher id.
     */
    private Person representative;
    /**
     * Raw map from view id to View, created on the first findCachedView call.
     */
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_class_detail);

        // The toolbar becomes the action bar, and its navigation icon just closes this screen.
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityClassDetail.this.finish();
            }
        });
        // Class.ClassMap turns the string extra back into a Class; a missing extra or text it
        // cannot parse leaves classData null.
        classData = new Class.ClassMap().parseValue(getIntent().getStringExtra("com.talretra.everydayenglish.common.KEY_DATA"));

        // Without class data the layout stays unfilled, since binding and the ad setup below are
        // both skipped.
        if (classData == null) {
            return;
        }
        // bindClassDetail runs synchronously and calls hideLoading at its end, so the loading
        // state lasts only for that call.
        showLoading();
        bindClassDetail();


        if (AdConfig.isAdEnabled()) {
            // postDelayed on the toolbar runs the ad setup on the main thread 500 ms later, after
            // onCreate has returned.
            findCachedView(R.id.toolbar).postDelayed(new Runnable() {
                public final void run() {
                    // The banner goes into flb, the options are initialised, and then containers
                    // fl_0 to fl_5 each get the same showAdWithOptions call.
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
            // Every stored person is scanned, so if several share an id the last match wins.
            ArrayList<Person> persons = AppPreferences.scheduleTypePref.getPreference(getAppPreferences()).persons.getPreference(getAppPreferences());
            for (Person person : persons) {
                String id = person.id;

                // A person matching the teacher id is not also tested against the representative
                // id, so one person can fill only the teacher slot.
                if (Objects.equals(id, classData != null ? classData.teacherId : null)) {
                    teacher = person;
                } else {
                    String id2 = person.id;
                    if (Objects.equals(id2, classData != null ? classData.representativeId : null)) {
                        representative = person;
                    }
                }
            }
        }

        TextView et_content = (TextView) findCachedView(R.id.et_content);
        // Null class fields become empty strings throughout, so setText never receives null.
        et_content.setText((classData != null ? classData.name : null) != null ? classData.name : "");
        TextView et_content2 = (TextView) findCachedView(R.id.et_content);
        // The class name is drawn in the class's own text colour; black is used only when
        // classData is null.
        et_content2.setTextColor(classData != null ? classData.colorText : Color.BLACK);


        TextView tvCycle = (TextView) findCachedView(R.id.tv_cycle);
        // getWeeksName supplies the week-cycle text shown in tv_cycle.
        String weeksName = classData != null ? classData.getWeeksName() : null;
        tvCycle.setText(weeksName != null ? weeksName : "");
        TextView tvRoom = (TextView) findCachedView(R.id.tv_room);
        tvRoom.setText((classData != null ? classData.classroom : null) != null ? classData.classroom : "");
        TextView tvNote = (TextView) findCachedView(R.id.tv_note);

        tvNote.setText((classData != null ? classData.notes : null) != null ? classData.notes : "");

        // A resolved teacher hides the plain name frame and shows the full card with phone,
        // birthday, email, WeChat, QQ, address and notes.
        if (this.teacher != null) {
            FrameLayout fl_main_teacher = (FrameLayout) findCachedView(R.id.fl_main_teacher);
            fl_main_teacher.setVisibility(View.GONE);
            CardView cvTeacher = (CardView) findCachedView(R.id.cv_teacher);
            cvTeacher.setVisibility(View.VISIBLE);
            TextView tvTeacher = (TextView) findCachedView(R.id.tv_teacher);
            tvTeacher.setText((teacher != null ? teacher.name : null) != null ? teacher.name : "");
            // The sex icon is set as the right-hand drawable only when sex is non-null. Any value
            // other than SEX_MALE gets the female icon, and a null sex leaves the drawable
            // unchanged.
            if ((teacher != null ? teacher.sex : null) != null) {

                TextView tvTeacher2 = (TextView) findCachedView(R.id.tv_teacher);
                tvTeacher2.setCompoundDrawablesWithIntrinsicBounds(0, 0, Objects.equals(Person.SEX_MALE, teacher != null ? teacher.sex : null) ? R.drawable.ic_sex_m : R.drawable.ic_sex_f, 0);
            }
            TextView tvTeacherPhone = (TextView) findCachedView(R.id.tv_teacher_phone);
            tvTeacherPhone.setText((teacher != null ? teacher.phone : null) != null ? teacher.phone : "");
            TextView tvTeacherBirthday = (TextView) findCachedView(R.id.tv_teacher_birthday);
            tvTeacherBirthday.setText((teacher != null ? teacher.birthday : null) != null ? teacher.birthday : "");
            TextView tvTeacherEmail = (TextView) findCachedView(R.id.tv_teacher_email);
            tvTeacherEmail.setText((teacher != null ? teacher.email : null) != null ? teacher.email : "");
            TextView tvTeacherWechat = (TextView) findCachedView(R.id.tv_teacher_wechat);
            tvTeacherWechat.setText((teacher != null ? teacher.wechat : null) != null ? teacher.wechat : "");
            TextView tvTeacherQq = (TextView) findCachedView(R.id.tv_teacher_qq);
            tvTeacherQq.setText((teacher != null ? teacher.qq : null) != null ? teacher.qq : "");
            TextView tvTeacherAddress = (TextView) findCachedView(R.id.tv_teacher_address);
            tvTeacherAddress.setText((teacher != null ? teacher.address : null) != null ? teacher.address : "");
            TextView tvTeacherNote = (TextView) findCachedView(R.id.tv_teacher_note);
            tvTeacherNote.setText((teacher != null ? teacher.notes : null) != null ? teacher.notes : "");
        } else {
            // With no matching person, the card is hidden and only the class's free-text
            // teacherName is shown.
            FrameLayout fl_main_teacher2 = (FrameLayout) findCachedView(R.id.fl_main_teacher);
            fl_main_teacher2.setVisibility(View.VISIBLE);
            CardView cvTeacher2 = (CardView) findCachedView(R.id.cv_teacher);
            cvTeacher2.setVisibility(View.GONE);


            TextView tvMainTeacher = (TextView) findCachedView(R.id.tv_main_teacher);
            tvMainTeacher.setText(classData == null ? (CharSequence) "" : classData.teacherName != null ? (CharSequence) classData.teacherName : (CharSequence) "");
        }

        // The representative block mirrors the teacher block field for field, using
        // cv_representative and fl_main_representative.
        if (this.representative != null) {
            FrameLayout fl_main_representative = (FrameLayout) findCachedView(R.id.fl_main_representative);
            fl_main_representative.setVisibility(View.GONE);
            CardView cvRepresentative = (CardView) findCachedView(R.id.cv_representative);
            cvRepresentative.setVisibility(View.VISIBLE);
            TextView tvRepresentative = (TextView) findCachedView(R.id.tv_representative);
            tvRepresentative.setText((representative != null ? representative.name : null) != null ? representative.name : "");
            if ((representative != null ? representative.sex : null) != null) {

                TextView tvRepresentative2 = (TextView) findCachedView(R.id.tv_representative);

                tvRepresentative2.setCompoundDrawablesWithIntrinsicBounds(0, 0, Objects.equals(Person.SEX_MALE, representative != null ? representative.sex : null) ? R.drawable.ic_sex_m : R.drawable.ic_sex_f, 0);
            }
            TextView tvRepresentativePhone = (TextView) findCachedView(R.id.tv_representative_phone);
            tvRepresentativePhone.setText((representative != null ? representative.phone : null) != null ? representative.phone : "");
            TextView tvRepresentativeBirthday = (TextView) findCachedView(R.id.tv_representative_birthday);
            tvRepresentativeBirthday.setText((representative != null ? representative.birthday : null) != null ? representative.birthday : "");
            TextView tvRepresentativeEmail = (TextView) findCachedView(R.id.tv_representative_email);
            tvRepresentativeEmail.setText((representative != null ? representative.email : null) != null ? representative.email : "");
            TextView tvRepresentativeWechat = (TextView) findCachedView(R.id.tv_representative_wechat);
            tvRepresentativeWechat.setText((representative != null ? representative.wechat : null) != null ? representative.wechat : "");
            TextView tvRepresentativeQq = (TextView) findCachedView(R.id.tv_representative_qq);
            tvRepresentativeQq.setText((representative != null ? representative.qq : null) != null ? representative.qq : "");
            TextView tvRepresentativeAddress = (TextView) findCachedView(R.id.tv_representative_address);
            tvRepresentativeAddress.setText((representative != null ? representative.address : null) != null ? representative.address : "");
            TextView tvRepresentativeNote = (TextView) findCachedView(R.id.tv_representative_note);
            tvRepresentativeNote.setText((representative != null ? representative.notes : null) != null ? representative.notes : "");
        } else {
            // Fallback when no stored person matched: show the class's representativeName text
            // instead of the card.
            FrameLayout flMainRepresentative = (FrameLayout) findCachedView(R.id.fl_main_representative);
            flMainRepresentative.setVisibility(View.VISIBLE);
            CardView cvRepresentative1 = (CardView) findCachedView(R.id.cv_representative);
            cvRepresentative1.setVisibility(View.GONE);
            TextView tvMainRepresentative = (TextView) findCachedView(R.id.tv_main_representative);
            tvMainRepresentative.setText(classData == null ? (CharSequence) "" : classData.representativeName != null ? (CharSequence) classData.representativeName : (CharSequence) "");
        }

        // Ends the loading state started in onCreate, after every view has been filled.
        hideLoading();
    }

    // Looks up a view by id once and caches it
    public View findCachedView(int viewId) {
        // The map is created on first use rather than when the activity is constructed.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // Keys are boxed view ids; on a miss, findViewById is called and its result is stored.
        View view = (View) this.viewCache.get(viewId);
        // A null lookup result is stored too, but get returns null for it, so an absent view is
        // searched for again on every call.
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    public final void onClickShare(View view) {
        // The click debounce drops rapid repeat taps before any other check runs.
        if (UtilDateTime.isClickFast()) {
            return;
        }
        String[] permissions = new String[]{
        };
        // Missing permissions block sharing only if rejectPermissionPref records an earlier
        // refusal; otherwise the flow carries on.
        if (!AdConfig.hasPermissions(getActivityContext(), permissions)) {
            boolean rejectPermission = AppPreferences.rejectPermissionPref.getPreference(getAppPreferences());
            if (rejectPermission) {
                showToast("\u4f60\u5df2\u62d2\u7edd\u6388\u6743, \u8bf7\u5148\u6388\u6743");
                return;
            }
        }
        // When shouldShowVip is true, the VIP dialog is shown instead of sharing and the method
        // stops.
        if (AdConfig.shouldShowVip(getAppPreferences())) {
            new OpenVipDialog(this).show();
            return;
        }
        // Hands the ll_class view to BitmapShare for sharing.
        new BitmapShare(this).shareView(findCachedView(R.id.ll_class));
    }


}
