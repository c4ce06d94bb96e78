/*
 * An activity with no members of its own, relying entirely on BaseActivity.
 */
package com.talretra.classschedule.activity;

public final class ActivityNote extends BaseActivity {


}
