package com.talretra.classschedule.activity;

/**
 * Screen with no behaviour beyond what BaseActivity provides.
 */
public final class ActivityBirthdayDetail extends BaseActivity {
}
