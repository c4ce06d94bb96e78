/*
 * An activity with no members of its own; all behaviour comes from BaseActivity.
 */
package com.talretra.classschedule.activity;

public final class ActivityDiary extends BaseActivity {


}
