/*
 * Fills up to ten ad slots on a staggered timer and closes itself after two minutes. onCreate
 * inflates the layout, fills in the injected slot fields and shows a banner in the first slot. It
 * then posts delayed messages 401 to 410 and message 1 to one handler, which maps each of 401–410
 * to one slot and maps 1 to the automatic close. The close path sets backPressed before it sends
 * back keys, so onKeyUp can tell injected keys from user presses. onDestroy cancels every pending
 * code and sends a broadcast only when the user did not ask to leave.
 */
package com.talretra.classschedule.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.talretra.classschedule.R;
import com.talretra.classschedule.launch.AdDispatcher;
import com.xiaotian.common.Mylog;
import com.xiaotian.util.UtilAsyncTask;
import com.xiaotian.util.XiaoTianBroadcastManager;
import com.xiaotian.util.inject.InjectId;
import com.xiaotian.util.inject.Injector;

public class ActivityAD extends BaseActivity {
    @InjectId(id=R.id.fl_0)
    FrameLayout adSlot0;
    @InjectId(id=R.id.fl_1)
    FrameLayout adSlot1;
    @InjectId(id=R.id.fl_2)
    FrameLayout adSlot2;
    @InjectId(id=R.id.fl_3)
    FrameLayout adSlot3;
    @InjectId(id=R.id.fl_4)
    FrameLayout adSlot4;
    @InjectId(id=R.id.fl_5)
    FrameLayout adSlot5;
    @InjectId(id=R.id.fl_6)
    FrameLayout adSlot6;
    @InjectId(id=R.id.fl_7)
    FrameLayout adSlot7;
    @InjectId(id=R.id.fl_8)
    FrameLayout adSlot8;
    @InjectId(id=R.id.fl_9)
    FrameLayout adSlot9;
    /**
     * Becomes true when the user leaves through onClickFinish or a real back key; onDestroy reads
     * it to decide whether to send the broadcast.
     */
    boolean finishRequested = false;
    XiaoTianBroadcastManager broadcastManager;
    boolean active = true;

    @Override
    public void onClickFinish(View view) {
        finishRequested = true;
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = XiaoTianBroadcastManager.getInstance(getActivityContext());

        setContentView(R.layout.activity_support_me);
        // Must follow setContentView so the @InjectId views exist; otherwise every adSlot field is
        // still null when the ad calls below use it.
        Injector.injecting(this);
        AdDispatcher.showBannerAd(getActivityContext(), adSlot0);
        // Delays are in milliseconds and do not rise with the code: 409 fires after 100 ms and
        // 406–408 after 1.1–1.5 s, all before 402 at 3 s, and 410 comes last at 15 s.
        handler.sendEmptyMessageDelayed(401, 1000);

        handler.sendEmptyMessageDelayed(402, 3000);

        handler.sendEmptyMessageDelayed(403, 5000);

        handler.sendEmptyMessageDelayed(404, 7000);

        handler.sendEmptyMessageDelayed(405, 9000);

        handler.sendEmptyMessageDelayed(406, 1100);

        handler.sendEmptyMessageDelayed(407, 1300);

        handler.sendEmptyMessageDelayed(408, 1500);

        handler.sendEmptyMessageDelayed(409, 100);

        handler.sendEmptyMessageDelayed(410, 15000);

        handler.sendEmptyMessageDelayed(1, 1000 * 60 * 2); // 两分钟后自动退出
        AdDispatcher.initAd(getActivityContext());
    }

    @SuppressWarnings("unchecked")
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Drops any other queued close request, so the back keys are sent only once.
                    handler.removeMessages(1);
                    // Runs on a background task because Instrumentation.sendKeyDownUpSync blocks
                    // until the key is handled and cannot be called from the main thread.
                    UtilAsyncTask.executeAsyncTask(new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            return sendBackKeys((String[]) params);
                        }

                        protected String sendBackKeys(String... params) {
                            try {
                                // Set before closing, so the caller receives RESULT_OK whether the
                                // keys or onFinished end the page.
                                setResult(Activity.RESULT_OK);
                                // Set before the keys are sent, so onKeyUp treats the injected
                                // back presses as automatic and leaves finishRequested false.
                                // Once a key has closed this page, no more are sent, as they would
                                // close the screens below it.
                                backPressed = true;
                                Instrumentation inst = new Instrumentation();
                                int keyCode = KeyEvent.KEYCODE_BACK;
                                inst.sendKeyDownUpSync(keyCode);
                                if (!isFinishing()) inst.sendKeyDownUpSync(keyCode);
                                if (!isFinishing()) inst.sendKeyDownUpSync(keyCode);
                            } catch (Exception e) {
                            }
                            // Always returns null, so onFinished gets null; only its isFinishing
                            // check matters.
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            onFinished((String) result);
                        }

                        protected void onFinished(String s) {
                            // If no injected key closed the page, for example because
                            // sendKeyDownUpSync threw, this finish() still ends it.
                            if (isFinishing()) {
                                return;
                            }
                            finish();
                        }
                    }, new String[0]);
                    break;
                // Shows a banner in slot 0 again one second after onCreate already put one there.
                case 401:
                    AdDispatcher.showBannerAd(getActivityContext(), adSlot0);
                    break;
                case 402:
                    AdDispatcher.showAd(getActivityContext(), adSlot1);
                    break;
                case 403:
                    AdDispatcher.showAd(getActivityContext(), adSlot2);
                    break;
                case 404:
                    AdDispatcher.showAd(getActivityContext(), adSlot3);
                    break;
                case 405:
                    AdDispatcher.showAd(getActivityContext(), adSlot4);
                    break;
                case 406:
                    AdDispatcher.showAd(getActivityContext(), adSlot5);
                    break;
                case 407:
                    AdDispatcher.showAd(getActivityContext(), adSlot6);
                    break;
                case 408:
                    AdDispatcher.showAd(getActivityContext(), adSlot7);
                    break;
                case 409:
                    AdDispatcher.showAd(getActivityContext(), adSlot8);
                    break;
                case 410:
                    AdDispatcher.showAd(getActivityContext(), adSlot9);
                    break;
                // Only writes a log line; no code in this class posts code 411.
                case 411: {
                    Mylog.info("模拟点击");
                }
                break;
            }
            return true;
        }
    });

    /**
     * Removes every code this handler uses, so no ad load or automatic close runs against a
     * destroyed page; the broadcast goes out when the timer or the system closed the page.
     */
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        handler.removeMessages(1);
        handler.removeMessages(401);
        handler.removeMessages(402);
        handler.removeMessages(403);
        handler.removeMessages(404);
        handler.removeMessages(405);
        handler.removeMessages(406);
        handler.removeMessages(407);
        handler.removeMessages(408);
        handler.removeMessages(409);
        handler.removeMessages(410);
        handler.removeMessages(411);
        if (!finishRequested) {
            broadcastManager.sendBroadcast("com.talretra.wifishare.activity.ActivityAD.TAG");
        }
    }

    /**
     * Set only by the automatic close path, so back keys that arrive afterwards no longer count as
     * the user's choice.
     */
    boolean backPressed = false;

    /**
     * A back key released before the automatic close marks the exit as user-requested; key
     * handling itself is left to the superclass.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !backPressed) {
            finishRequested = true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }
}
