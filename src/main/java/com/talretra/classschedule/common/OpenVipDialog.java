/*
 * Shows a VIP purchase dialog that lets the user pick a plan and pay with the Alipay SDK, or shows
 * the stored purchase once paid. Pressing pay creates an order on a background task, runs the
 * blocking payV2 call and, on success, schedules a status check on the handler. The check queries
 * the order up to four times; once it is paid it saves the order, broadcasts the VIP change and
 * switches the dialog to its paid state. The order field holds the order still waiting for
 * confirmation and is shared by the pay task, the handler and the broadcast receiver; null means
 * nothing is pending. The receiver is registered in the constructor and unregistered on dismiss.
 */
package com.talretra.classschedule.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;

import com.alipay.sdk.app.PayTask;
import com.talretra.classschedule.R;
import com.talretra.classschedule.activity.BaseActivity;
import com.talretra.classschedule.entity.HttpResult;
import com.talretra.classschedule.entity.PayOrder;
import com.talretra.classschedule.remote.PaymentClient;
import com.xiaotian.net.HttpAsyncExecutor;
import com.xiaotian.util.UtilDateTime;
import com.xiaotian.util.UtilNotNull;
import com.xiaotian.util.UtilTextSpan;
import com.xiaotian.util.XiaoTianBroadcastManager;

import java.util.Map;

/**
 * Vip会员支付窗口
 */
public class OpenVipDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemSelectedListener, XiaoTianBroadcastManager.Receiver<Object> {
    BaseActivity activity;
    RelativeLayout dayLayout;
    AppCompatSpinner daySpinner;
    TextView descView, cancelView, payView;

    /**
     * Index into PayOrder.SUBJECT and PayOrder.AMOUNT; the spinner position picks both the plan
     * and its price.
     */
    int selectedIndex = 0;
    XiaoTianBroadcastManager broadcastManager;
    HttpAsyncExecutor executor = HttpAsyncExecutor.getInstance();
    PaymentClient orderApi = new PaymentClient();
    /**
     * Order awaiting confirmation; the handler and the broadcast callback do nothing while it is
     * null.
     */
    PayOrder order;
    SharedPreferences preferences;

    /**
     * Message 17417 starts a status check for the pending order; message 17424 carries a PayOrder
     * to store as the pending order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message message) {
            if (message.what == 17417) {
                if (order == null) {
                    return;
                }

                // 查询订单支付状态是否有更新
                activity.showLoading();
                executor.execute(activity, new HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                    // The loop test is attempts++ < 3, so the body runs for attempts 0 through 3:
                    // at most four queries, about 800 ms apart.
                    int attempts = 0;

                    @Override
                    protected Boolean doInBackground(String... strings) {
                        // Holds the last decoded response; it shadows the field, which is reached
                        // through OpenVipDialog.this.
                        PayOrder order = null;
                        try {
                            do {
                                HttpResult httpResult = orderApi.queryOrderPayStatus(OpenVipDialog.this.order.getOrderId());
                                if (httpResult.flag) {
                                    order = (PayOrder) httpResult.deSerialize(httpResult.data, PayOrder.class);
                                    if (order != null && order.isPayed()) {
                                        // Clearing the pending order here stops later broadcasts
                                        // from starting another check.
                                        OpenVipDialog.this.order = null;
                                        AdConfig.savePayOrder(PreferenceManager.getDefaultSharedPreferences(activity), order);
                                        XiaoTianBroadcastManager.getInstance(activity)
                                                .sendBroadcast("com.talretra.classschedule.common.Constants.ACTION_VIP_CHANGE");
                                        sendProgressUpdate("支付成功 !");
                                        return true;
                                    }
                                }

                                Thread.sleep(800);
                            } while (attempts++ < 3);

                            // No decoded response means the server never answered successfully; a
                            // decoded order whose status is not 1 is reported as unpaid.
                            if (order == null) {
                                sendProgressUpdate("确认订单支付状态失败");
                            } else if (order.getStatus().intValue() != 1) {
                                sendProgressUpdate("订单未支付 请重新支付");
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        activity.hideLoading();
                        // The pending order is cleared again on the UI thread before the paid
                        // view, built from the saved preference, is shown.
                        if (result) {
                            OpenVipDialog.this.order = null;
                            showPaidState();
                        }
                    }

                    @Override
                    protected void onProgressUpdate(String... messages) {
                        Toast.makeText(activity, messages[0], Toast.LENGTH_SHORT).show();
                    }
                }, new String[0]);
            } else if (message.what == 17424) {
                // Only a PayOrder payload is taken; any other object leaves the pending order
                // unchanged.
                if (message.obj instanceof PayOrder) {
                    order = (PayOrder) message.obj;
                }
            }
        }
    };

    public OpenVipDialog(@NonNull BaseActivity activity) {
        super(activity);

        this.activity = activity;
        this.broadcastManager = XiaoTianBroadcastManager.getInstance(activity);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(window.getAttributes());
        window.setDimAmount(0.25f);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnDismissListener(this);

        // Broadcasts on this action trigger onReceiveXiaoTianBroadcast, which rechecks the pending
        // order.
        broadcastManager.registerReceiver(this, "com.talretra.everydayenglish.ads.DialogOpenVIP");
    }

    /**
     * 生成已支付会员信息文本
     */
    Spannable buildPaidText(PayOrder order) {
        // The deadline is formatted with a year-month-day hour:minute:second pattern.
        String deadline = new UtilDateTime().formatDate("%1$tY-%<tm-%<td %<tH:%<tM:%<tS", order.getDeadline());
        String subject = order.getSubject();
        String amount = order.getAmount();
        String text = String.format("已购买服务:\r\n\r\n %1$s\r\n 已支付: ¥ %2$s\r\n\r\n %3$s",
                subject, amount, String.format("有效期限至: %1$s", deadline));

        // The ¥ sign starts the highlighted amount, and it ends after the first occurrence of the
        // amount string in the text.
        int amountBegin = text.indexOf("¥");
        int amountEnd = text.indexOf(amount) + amount.length();

        SpannableString spannableString = new SpannableString(text);
        // "已购买服务:" is exactly six characters, so the first span enlarges just that heading; the
        // next span, at 0.9x, runs from there to three characters before the ¥ sign.
        spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.9f), 6, amountBegin - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), amountBegin, amountEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(getContext(), R.color.color_text_red)), amountBegin, amountEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * 生成价格显示文本
     */
    Spannable buildPriceText(String moneyNumber, String beforeMoney, String afterMoney) {
        // With "需支付" and an amount of "6" the text starts "需支付: ¥ 6", giving amountBegin 5 and
        // amountEnd 8; the label is scaled 1.2x and "¥ 6" is shown red at 1.5x.
        String text = String.format("%1$s: ¥ %2$s\r\n\r\n%3$s", beforeMoney, moneyNumber, afterMoney);
        int amountBegin = text.indexOf("¥");
        int amountEnd = text.indexOf(moneyNumber) + moneyNumber.length();
        SpannableString spannableString = new SpannableString(text);

        spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, amountBegin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), amountBegin, amountEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(getContext(), R.color.color_text_red)), amountBegin, amountEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The final 47 characters of the trailing text are also coloured red.
        spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(getContext(), R.color.color_text_red)), text.length() - 47, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    void showPaidState() {
        // Content comes from the order saved in preferences, not from the field, so this also
        // works after the field is cleared; the views must exist.
        PayOrder order = PreferenceStore.PAY_ORDER.getPreference(preferences);

        dayLayout.setVisibility(View.GONE);
        descView.setText(buildPaidText(order));
        cancelView.setText("关闭");
        payView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_positive:
                // 调用支付宝SDK
                executor.execute(activity, new HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                    @Override
                    protected Boolean doInBackground(String... strings) {
                        // 订单创建
                        HttpResult orderResult = orderApi.createAlipayOrder(
                                activity,
                                PayOrder.SUBJECT[selectedIndex],
                                PayOrder.AMOUNT[selectedIndex],
                                DeviceUtil.buildDeviceInfo(activity));
                        // A failed or missing create response ends the task with false, which
                        // shows the generic failure toast.
                        if (orderResult == null || !orderResult.flag) {
                            return false;
                        }

                        // 支付请求对象
                        try {
                            PayOrder payOrder = (PayOrder) orderResult.deSerialize(orderResult.data, PayOrder.class);
                            if (payOrder != null) {
                                // The pending order is cleared before launching payment so no
                                // earlier order is checked during this one.
                                order = null;
                                PayTask alipay = new PayTask(activity);
                                // payV2 blocks until the payment screen returns, so this delayed
                                // message makes the order pending after 3 s; a broadcast during a
                                // long payment can then trigger a check.
                                handler.sendMessageDelayed(handler.obtainMessage(17424, payOrder), 3000);
                                Map<String, String> payResult = alipay.payV2(payOrder.getOrderInfo(), true);
                                AppLog.logInfo(payResult);
                                // Only resultStatus "9000" is handled as success: the order
                                // becomes pending directly, any queued messages are dropped and
                                // one check runs 500 ms later.
                                if (UtilNotNull.check(payResult) && "9000".equals(payResult.get("resultStatus"))) {
                                    order = payOrder;
                                    handler.removeMessages(17424);
                                    handler.removeMessages(17417);
                                    handler.sendEmptyMessageDelayed(17417, 500);
                                } else {
                                    // On any other result the pending order and both queued
                                    // messages are removed, so no status check follows.
                                    order = null;
                                    handler.removeMessages(17424);
                                    handler.removeMessages(17417);
                                    sendProgressUpdate("支付失败 请重新支付");
                                }
                            }
                        } catch (Exception e) {
                            return false;
                        }

                        // True also covers an undecodable order and a failed payment; the latter
                        // reported its own toast through sendProgressUpdate.
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (!result) {
                            Toast.makeText(activity, "支付失败 请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onProgressUpdate(String... message) {
                        Toast.makeText(activity, message[0], Toast.LENGTH_SHORT).show();
                    }
                }, new String[0]);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_vip);

        dayLayout = findViewById(R.id.rl_day);
        daySpinner = findViewById(R.id.acs_day);
        descView = findViewById(R.id.tv_desc);
        cancelView = findViewById(R.id.tv_cancel);
        payView = findViewById(R.id.tv_positive);

        // Position 0 is selected so the price text is present even before the user touches the
        // spinner.
        daySpinner.setSelection(0);
        daySpinner.setOnItemSelectedListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_positive).setOnClickListener(this);

        // 已支付状态显示
        if (AdConfig.isPaidVipActive(preferences)) {
            // A still-active purchase hides the plan picker and pay button; otherwise the pay
            // label is built with genImageSpan from "去 > 支付", ">" and the ic_alipay drawable.
            showPaidState();
        } else {
            payView.setText(new UtilTextSpan(activity).genImageSpan("去 > 支付", ">", R.drawable.ic_alipay));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Pairs with the registration in the constructor; a running status check still finishes
        // after dismiss.
        broadcastManager.unregisterReceiver(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The stored index is read later by the pay task to choose the subject and amount sent to
        // createAlipayOrder.
        selectedIndex = i;
        descView.setText(buildPriceText(
                PayOrder.AMOUNT[selectedIndex], "需支付", "　　会员服务包含去除本设备APP内所有功能的使用限制, 包括不限于内容遮罩, 弹框拦截, 分享拦截, 截屏拦截等\r\n　　注意: 支付过程中请不要关闭APP, 本会员服务只对当前设备有效, 购买后请不要卸载APP"));
    }

    /**
     * 广播回调
     */
    @Override
    public void onReceiveXiaoTianBroadcast(Context context, Intent intent, Object o) {
        // Broadcasts matter only while an order is pending.
        if (order == null) {
            return;
        }

        // Removing before sending collapses bursts of broadcasts into a single status check 500 ms
        // after the last one.
        handler.removeMessages(17417);
        handler.sendEmptyMessageDelayed(17417, 500);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
