/*
 * Click listener for a day, month and year date editor, where each field has a minus button, a
 * text box and a plus button. It keeps all nine views and forwards every click, together with the
 * clicked view, to ActivityCalendar.adjustDateField. One instance can therefore be set on every
 * button.
 */
package com.talretra.classschedule.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public final class AdjustDateClickListener implements View.OnClickListener {
    private final Button dayReduceBtn;
    private final EditText dayEdit;
    private final Button dayAddBtn;
    private final Button monthReduceBtn;
    private final EditText monthEdit;
    private final Button monthAddBtn;
    private final Button yearReduceBtn;
    private final EditText yearEdit;
    private final Button yearAddBtn;

    public AdjustDateClickListener(Button dayReduceBtn, EditText dayEdit, Button dayAddBtn, Button monthReduceBtn, EditText monthEdit, Button monthAddBtn, Button yearReduceBtn, EditText yearEdit, Button yearAddBtn) {
        this.dayReduceBtn = dayReduceBtn;
        this.dayEdit = dayEdit;
        this.dayAddBtn = dayAddBtn;
        this.monthReduceBtn = monthReduceBtn;
        this.monthEdit = monthEdit;
        this.monthAddBtn = monthAddBtn;
        this.yearReduceBtn = yearReduceBtn;
        this.yearEdit = yearEdit;
        this.yearAddBtn = yearAddBtn;
    }

    /**
     * Arguments keep the constructor's order (day, month, year) and end with the view that was
     * clicked.
     */
    public final void onClick(View view) {
        ActivityCalendar.adjustDateField(this.dayReduceBtn, this.dayEdit, this.dayAddBtn, this.monthReduceBtn, this.monthEdit, this.monthAddBtn, this.yearReduceBtn, this.yearEdit, this.yearAddBtn, view);
    }
}
