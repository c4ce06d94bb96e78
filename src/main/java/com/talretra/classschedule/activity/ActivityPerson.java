/*
 * An empty activity whose behaviour comes entirely from BaseActivity.
 */
package com.talretra.classschedule.activity;

public final class ActivityPerson extends BaseActivity {
}
