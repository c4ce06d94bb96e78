/*
 * Shows the support layout and, only when ads are enabled, starts the ad dispatcher with fixed
 * options for this activity.
 */
package com.talretra.classschedule.activity;

import android.os.Bundle;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.launch.AdDispatcher;

public final class ActivitySupport extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        if (AdConfig.isAdEnabled()) {
            AdDispatcher.initAdWithOptions(getActivityContext(), 5, 1, true);
        }
    }
}
