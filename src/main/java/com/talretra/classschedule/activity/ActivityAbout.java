package com.talretra.classschedule.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.DeviceUtil;
import com.talretra.classschedule.entity.PayOrder;
import com.talretra.classschedule.launch.AdDispatcher;
import com.xiaotian.util.UtilDateTime;
import com.xiaotian.util.XiaoTianBroadcastManager;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public final class ActivityAbout extends BaseActivity implements XiaoTianBroadcastManager.Receiver<Object> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        final ActivityAbout activity = ActivityAbout.this;
        ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        XiaoTianBroadcastManager.getInstance(getActivityContext()).registerReceiver(this, "com.talretra.classschedule.common.Constants.ACTION_VIP_CHANGE");
        findCachedView(R.id.help_support).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                // Opens the ad page; returning false reports the long press as not consumed.
                navigateTo(ActivityAD.class);
                return false;
            }
        });
        findCachedView(R.id.tv_tcp).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HtmlActivity.openUrl(getActivityContext(), "https://beian.miit.gov.cn");
            }
        });
        TextView helpCopyright = (TextView) findCachedView(R.id.help_copyright);
        helpCopyright.setText(String.format("客服邮箱　service@mail.example \r\n Copyright ©2013-" + "%1$tY 版权所有\n示例工作室", new Date()));
        // Hidden first; updateVipStatus below shows it again only for a paid order.
        findCachedView(R.id.tvVip).setVisibility(View.GONE);
        if (AdConfig.isAdEnabled()) {
            AdDispatcher.initAdWithOptions(activity, 3, 1, true);
            // Posted through the toolbar's queue, so the slots are filled on the main thread 200
            // ms after onCreate, after initAdWithOptions.
            findCachedView(R.id.toolbar).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    AdDispatcher.showBannerAd(activity, findCachedView(R.id.flb0));
                    AdDispatcher.showAd(activity, findCachedView(R.id.fl0));
                    AdDispatcher.showAd(activity, findCachedView(R.id.fl1));
                    AdDispatcher.showAd(activity, findCachedView(R.id.fl2));
                    AdDispatcher.showAd(activity, findCachedView(R.id.fl3));
                    AdDispatcher.showAd(activity, findCachedView(R.id.fl4));
                    AdDispatcher.showAd(activity, findCachedView(R.id.fl5));


                }
            }, 200);
        }
        updateVipStatus();
    }

    /**
     * Reads the stored PayOrder. A missing or unpaid order hides the line. A paid order shows its
     * deadline, with a colour icon while the deadline is still ahead and a grey icon once it has
     * passed. Example: a deadline one hour ago gives the grey icon and the expired text.
     */
    private final void updateVipStatus() {
        PayOrder order2 = AppPreferences.closeAdOrderPref.getPreference(PreferenceManager.getDefaultSharedPreferences(getActivityContext()));
        TextView tvVip = (TextView) findCachedView(R.id.tvVip);
        if (order2 != null && order2.isPayed()) {
            tvVip.setVisibility(View.VISIBLE);
            // %<t reuses the same argument for each field, so a single deadline in milliseconds
            // yields year, month, day, hour, minute and second.
            String formatDate = new UtilDateTime().formatDate("%1$tY年%<tm月%<td日 %<tH:%<tM:%<tS", order2.getDeadline());
            if (order2.getDeadline() > System.currentTimeMillis()) {
                tvVip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vip, 0, 0, 0);
                Object[] args = {formatDate};
                // The copy holds the same single element, so the result equals formatting args
                // directly.
                String format = String.format("会员有效期限至: %1$s", Arrays.copyOf(args, args.length));
                tvVip.setText(format);
            } else {
                tvVip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vip_gray, 0, 0, 0);
                Object[] args = {formatDate};
                String format = String.format("会员已过期: %1$s", Arrays.copyOf(args, args.length));
                tvVip.setText(format);
            }
        } else {
            tvVip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveXiaoTianBroadcast(Context context, Intent intent, Object message) {
        if ("com.talretra.classschedule.common.Constants.ACTION_VIP_CHANGE" == (intent == null ? null : intent.getAction())) {
            updateVipStatus();
        }
    }

    public void onClickFeedback(View view) {
        // Drops rapid repeated taps so only one feedback page opens.
        if (DeviceUtil.isFastClick())
            return;
        navigateTo(ActivityFeedback.class);
    }

    public void onClickSupport(View view) {
        if (DeviceUtil.isFastClick())
            return;
        try {
            // Probes with a dummy market search: if any installed app handles market URIs, this
            // package's details page opens there, otherwise the web store page opens; if neither
            // can be started, a toast is shown instead.
            Uri uri = Uri.parse("market://search?q=dummy");
            Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (getActivityContext().getPackageManager().queryIntentActivities(localIntent, 0).size() > 0) {
                uri = Uri.parse(String.format("market://details?id=%1$s", getActivityContext().getPackageName()));
                localIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(localIntent);
            } else {
                uri = Uri.parse(
                        "http://play.google.com/store/apps/details?id=" + getActivityContext()
                                .getPackageName());
                localIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(localIntent);
            }
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getActivityContext(), "Market not installed", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickHelpSupport(View view) {
    }

    /**
     * Keys are view ids boxed to Integer. A missing id stores null, which reads back as a miss, so
     * findViewById runs again on every later call for that id.
     */
    private HashMap viewCache;

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View localView = (View) this.viewCache.get(viewId);
        if (localView == null) {
            localView = findViewById(viewId);
            viewCache.put(viewId, localView);
        }
        return localView;
    }

}
