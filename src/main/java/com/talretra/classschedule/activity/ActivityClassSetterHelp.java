/*
 * An activity that inherits everything from BaseActivity and adds nothing.
 */
package com.talretra.classschedule.activity;

public final class ActivityClassSetterHelp extends BaseActivity {




}
