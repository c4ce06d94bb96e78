/*
 * Builds a Birthday from the entered name and a date picked in BirthdayDialog, and stores it
 * through UtilBirthday.
 */
package com.talretra.classschedule.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.BirthdayDialog;
import com.talretra.classschedule.entity.Birthday;
import com.talretra.classschedule.entity.UtilBirthday;
import com.xiaotian.util.UtilNotNull;

import java.util.Calendar;

/**
 * 添加生日: takes a name and a date, saves one Birthday and returns RESULT_OK.
 */
public final class ActivityBirthdayDetail extends BaseActivity {

    /**
     * Year, 1-based month and day as strings. They seed the picker so it reopens at the last
     * choice, starting from 1 January 2000.
     */
    private String[] selected = {"2000", "1", "1"};
    /**
     * Null until a date is picked; onClickSave refuses to save while it is null.
     */
    private Calendar date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    public void onClickDate(View view) {
        new BirthdayDialog(this, "选择生日", selected[0], selected[1], selected[2], true, dialog -> {
            selected = dialog.getSelectedDate();
            date = Calendar.getInstance();
            // clear() unsets the time fields, so the stored millis fall at local midnight rather
            // than at the current time of day.
            date.clear();
            // Calendar months are 0-based, so the picker's month "1" becomes 0, which is January.
            date.set(Integer.parseInt(selected[0]), Integer.parseInt(selected[1]) - 1, Integer.parseInt(selected[2]));
            ((TextView) findViewById(R.id.tv_birthday)).setText(String.format(UtilBirthday.FORMAT, date));
        }).show();
    }

    public void onClickSave(View view) {
        String name = ((EditText) findViewById(R.id.et_name)).getText().toString().trim();
        if (!UtilNotNull.check(name) || date == null) {
            showToast("请输入姓名并选择生日");
            return;
        }
        Birthday birthday = new Birthday();
        birthday.setName(name);
        // The formatted text and the millis come from the same Calendar, so they always agree.
        birthday.setBirthdaySolar(String.format(UtilBirthday.FORMAT, date));
        birthday.setBirthday(date.getTimeInMillis());
        birthday.setCreateDateTime(System.currentTimeMillis());
        new UtilBirthday(this).save(birthday);
        setResult(RESULT_OK);
        finish();
    }
}
