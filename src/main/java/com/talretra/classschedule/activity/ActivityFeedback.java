/*
 * Lists feedback items. Tapping one opens ActivityFeedbackCommit for a result, and a successful
 * return closes this screen too. Views are cached by id in viewCache, and when ads are enabled,
 * six ad containers are filled 200 ms after creation.
 */
package com.talretra.classschedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.launch.AdDispatcher;

import java.util.HashMap;

public final class ActivityFeedback extends BaseActivity {
    /**
     * Map from view id to View, built on the first findCachedView call.
     */
    private HashMap viewCache;


    /**
     * On a miss, findViewById is called and its result is stored, null included; a null entry is
     * looked up again on the next call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View childView = (View) this.viewCache.get(viewId);
        if (childView == null) {
            childView = findViewById(viewId);
            this.viewCache.put(viewId, childView);
        }
        return childView;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave this screen open.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request 1 is the feedback commit screen started from onClickItem
        switch (requestCode) {
            case 1:
                // A successful commit closes this list too, so the user returns to the screen
                // before it.
                finish();
                break;

            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));

        ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityFeedback.this.finish();
            }
        });

        if (AdConfig.isAdEnabled()) {

            final Activity activity = this;
            // Runs 200 ms later on the main thread; fl0 gets its ad before the options are
            // initialised, and fl1 to fl5 get theirs after.
            findCachedView(R.id.toolbar).postDelayed(new Runnable() {
                public final void run() {
                    AdDispatcher.showAd(activity, ActivityFeedback.this.findCachedView(R.id.fl0));
                    AdDispatcher.initAdWithOptions(activity, 5, 1, true);
                    AdDispatcher.showAd(activity, ActivityFeedback.this.findCachedView(R.id.fl1));
                    AdDispatcher.showAd(activity, ActivityFeedback.this.findCachedView(R.id.fl2));
                    AdDispatcher.showAd(activity, ActivityFeedback.this.findCachedView(R.id.fl3));
                    AdDispatcher.showAd(activity, ActivityFeedback.this.findCachedView(R.id.fl4));
                    AdDispatcher.showAd(activity, ActivityFeedback.this.findCachedView(R.id.fl5));
                }
            }, 200);
        }

    }
    /**
     * The clicked view is cast to TextView, so a click from any other view type throws
     * ClassCastException.
     */
    public final void onClickItem(View view) {

        ((TextView) view).getText();

        // Starts the commit screen with request code 1 and an empty bundle; onActivityResult
        // reacts to that code.
        navigateForResult(ActivityFeedbackCommit.class, 1, new Bundle());
    }




}
