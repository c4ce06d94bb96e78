/*
 * An activity that adds nothing; all its behaviour is inherited from BaseActivity.
 */
package com.talretra.classschedule.activity;

public final class ActivityMenstruation extends BaseActivity {


}
