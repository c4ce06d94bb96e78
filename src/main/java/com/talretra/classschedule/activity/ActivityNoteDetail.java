/*
 * Shows the activity_note_detail layout; all other behaviour comes from BaseActivity, with nothing
 * added here.
 */
package com.talretra.classschedule.activity;

import android.os.Bundle;

import com.talretra.classschedule.R;

public final class ActivityNoteDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note_detail);

    }
}
