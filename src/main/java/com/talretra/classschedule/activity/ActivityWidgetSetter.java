/*
 * Activity with no members of its own; everything is inherited from BaseActivity.
 */
package com.talretra.classschedule.activity;

public final class ActivityWidgetSetter extends BaseActivity {
}
