/*
 * Shows a bottom-anchored dialog with three NumberPickerView wheels for year, month and day, and
 * reports through OnDateSelectedListener when the confirm view is tapped. The constructor fills
 * the wheels in the order year, month, day, because each later list is built from the values
 * picked on the earlier ones. When hasDefaultDate is set, years and months are capped at today's
 * year and month. onValueChanged rebuilds the month and day lists whenever a year or month change
 * alters their length, keeping the old pick by label where it still exists.
 */
package com.talretra.classschedule.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talretra.classschedule.R;
import com.talretra.classschedule.view.NumberPickerView;
import com.xiaotian.util.UtilNotNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BirthdayDialog extends Dialog implements View.OnClickListener, NumberPickerView.OnValueChangedListener {
    NumberPickerView yearPicker;
    NumberPickerView monthPicker;
    NumberPickerView dayPicker;

    /**
     * When true, the year and month lists stop at the current date. currentYear, currentMonth and
     * currentDay are only set in that case and stay 0 otherwise.
     */
    boolean hasDefaultDate;
    int currentYear;
    int currentMonth;
    int currentDay;

    public BirthdayDialog(@NonNull Context context, String title, String year, String month, String day, boolean hasDefaultDate,
                          OnDateSelectedListener listener) {
        super(context, R.style.dialog_bottom);
        this.listener = listener;
        this.hasDefaultDate = hasDefaultDate;
        if (hasDefaultDate) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            currentYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so one is added to match the 1-based month labels.
            currentMonth = calendar.get(Calendar.MONTH) + 1;
            currentDay = calendar.get(Calendar.DATE);
        }
        Window window = getWindow();
        window.setDimAmount(0.25f);
        // 透明状态栏, 并使背景变暗
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_birthday, null);
        yearPicker = view.findViewById(R.id.np_year);
        monthPicker = view.findViewById(R.id.np_month);
        dayPicker = view.findViewById(R.id.np_day);
        view.findViewById(R.id.v_outer).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_positive).setOnClickListener(this);
        if (UtilNotNull.check(title)) {
            ((TextView)view.findViewById(R.id.tv_title)).setText(title);
        }
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The year wheel must be filled first, because buildMonths reads its current value.
        String[] years = buildYears();
        yearPicker.setWrapSelectorWheel(false);
        monthPicker.setWrapSelectorWheel(false);
        dayPicker.setWrapSelectorWheel(false);
        // A preset missing from the list, or written differently such as "05" for "5", falls back
        // to index 0 through indexOf.
        if (UtilNotNull.check(year)) {
            yearPicker.setDisplayedValuesAndPickedIndex(years, indexOf(years, year), true);
        } else {
            yearPicker.setDisplayedValues(years, true);
        }

        String[] months = buildMonths();
        if (UtilNotNull.check(month)) {
            monthPicker.setDisplayedValuesAndPickedIndex(months, indexOf(months, month), true);
        } else {
            monthPicker.setDisplayedValues(months, true);
        }
        // Days are built for the picked year and month, e.g. February of a leap year gives 29
        // labels and of other years 28.
        String[] days = buildDays(Integer.valueOf(yearPicker.getContentByCurrValue()), Integer.valueOf(monthPicker.getContentByCurrValue()));
        if (UtilNotNull.check(day)) {
            dayPicker.setDisplayedValuesAndPickedIndex(days, indexOf(days, day), true);
        } else {
            dayPicker.setDisplayedValues(days, true);
        }
        // Only year and month get listeners, because the day list depends on them and not the
        // other way round.
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
    }

    /**
     * Exact string match. It returns 0 rather than -1 when nothing matches, so callers always get
     * a valid index into a non-empty list.
     */
    private static int indexOf(String[] strings, String str) {
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(str)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onValueChanged(NumberPickerView view, int oldVal, int newVal) {
        // A day change never alters the other lists.
        if (view == dayPicker) {
            return;
        }
        int year = Integer.valueOf(yearPicker.getContentByCurrValue());
        String[] months = buildMonths();
        // The month count only changes when hasDefaultDate is set and the year moves to or from
        // the current year. The picked month keeps its label, or drops to the first month if it
        // lies past the new end.
        if (months.length != monthPicker.getDisplayedValues().length) {
            int index = indexOf(months, monthPicker.getContentByCurrValue());
            monthPicker.setDisplayedValuesAndPickedIndex(buildMonths(), index, true);
            monthPicker.setDisplayedValuesAndPickedIndex(buildMonths(), index, true);
        }
        int month = Integer.valueOf(monthPicker.getContentByCurrValue());
        String day = dayPicker.getContentByCurrValue();
        // e.g. day 31 is picked and the month moves from March to April: April has 30 labels,
        // indexOf misses "31", and the wheel lands on 1.
        String[] days = buildDays(year, month);
        if (days.length != dayPicker.getDisplayedValues().length) {
            int index = indexOf(days, day);
            dayPicker.setDisplayedValuesAndPickedIndex(days, index, true);
            dayPicker.setDisplayedValuesAndPickedIndex(days, index, true);
        }
    }

    /**
     * Years run from 1900 up to 2100, or up to the current year with hasDefaultDate. The count is
     * last − 1900 + 1, so 2100 gives 201 entries.
     */
    String[] buildYears() {
        int length = 2100;
        if (hasDefaultDate) {
            length = currentYear;
        }
        length = length - 1900 + 1;
        String[] years = new String[length];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(1900 + i);
        }
        return years;
    }

    String[] buildDays(Integer year, Integer month) {
        // Starts from now, so fields not set here keep today's values. Calendar resolves set
        // fields lazily, and DATE is set to 1 before any get, so a current day of 31 cannot push
        // February into March.
        Calendar calendar = Calendar.getInstance();
        if (year != null && month != null) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
        }
        calendar.set(Calendar.DATE, 1);
        int lastMonth = calendar.get(Calendar.MONTH);
        List<String> days = new ArrayList<>();
        // Adds one day at a time until the month field changes, so the list holds exactly that
        // month's days, never fewer than 28.
        do {
            days.add(String.format("%d", calendar.get(Calendar.DATE)));
            calendar.add(Calendar.DATE, 1);
        } while (lastMonth == calendar.get(Calendar.MONTH));
        return days.toArray(new String[days.size()]);
    }

    private static final String[] monthLabels = new String[] {
            "", "", "", "", "",
            "", "", "", "", "",
            "", ""
    };

    /**
     * Labels run from 1 to max without zero padding; max is 12, or the current month when the
     * picked year is the current one.
     */
    String[] buildMonths() {
        int year = Integer.valueOf(yearPicker.getContentByCurrValue());
        // 未到达未来月份
        int max = 12;
        if (hasDefaultDate && year == currentYear) {
            max = currentMonth;
        }
        String[] months = new String[max];
        for (int i = 0; i < months.length; i++) {
            months[i] = String.format("%d", i + 1);
        }
        return months;
    }

    /**
     * Returns the three wheel labels as strings in year, month, day order; parsing is left to the
     * listener.
     */
    public String[] getSelectedDate() {
        return new String[] {
                yearPicker.getContentByCurrValue(), monthPicker.getContentByCurrValue(), dayPicker.getContentByCurrValue()
        };
    }

    /**
     * Every registered view dismisses the dialog. Only the confirm view notifies the listener, and
     * it does so before dismissal, so the listener can still read getSelectedDate.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_positive) {
            if (listener != null) {
                listener.onDateSelected(this);
            }
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes the window to the full display and pins it to the bottom edge.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels; // 设置宽度占满
        lp.height = getContext().getResources().getDisplayMetrics().heightPixels; // 设置高度占满
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(BirthdayDialog dialog);
    }

    /**
     * May be null, in which case confirming simply closes the dialog.
     */
    OnDateSelectedListener listener;
}
