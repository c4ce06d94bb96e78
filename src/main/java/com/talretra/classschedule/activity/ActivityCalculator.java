/*
 * Runs only the base class's creation step and sets no content view of its own.
 */
package com.talretra.classschedule.activity;

import android.os.Bundle;

public final class ActivityCalculator extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
