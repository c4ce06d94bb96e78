/*
 * Shows the feedback form and, on commit, sends the trimmed contact and suggestion together with
 * DeviceUtil's device info through AppServerClient on a background task. showLoading before the
 * request is paired with hideLoading in onPostExecute, and the outcome is reported in a toast. On
 * success the screen sets RESULT_OK and closes.
 */
package com.talretra.classschedule.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.DeviceUtil;
import com.talretra.classschedule.entity.HttpResult;
import com.talretra.classschedule.remote.AppServerClient;
import com.xiaotian.net.HttpAsyncExecutor;
import com.xiaotian.util.UtilNotNull;

/**
 * 提交反馈: takes a contact and a suggestion and sends them to the server.
 */
public class ActivityFeedbackCommit extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_commit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    public void onClickCommit(View view) {
        final String connection = ((EditText) findViewById(R.id.et_connection)).getText().toString().trim();
        final String suggest = ((EditText) findViewById(R.id.et_content)).getText().toString().trim();
        // Only the suggestion is checked, so an empty contact is still sent; when
        // UtilNotNull.check rejects the suggestion nothing is sent.
        if (!UtilNotNull.check(suggest)) {
            showToast("请输入反馈内容");
            return;
        }
        showLoading();
        // The request runs in doInBackground and the result handling runs in onPostExecute, after
        // the loading indicator was shown.
        getHttpExecutor().execute(this, new HttpAsyncExecutor.RequestTask<String, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(String... params) {
                return new AppServerClient().submitFeedback(ActivityFeedbackCommit.this, connection, suggest,
                        DeviceUtil.buildDeviceInfo(ActivityFeedbackCommit.this));
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                hideLoading();
                // A null result and a result whose flag is false are both treated as failure; the
                // screen stays open so the text can be sent again.
                if (result == null || !result.flag) {
                    showToast("提交失败 请稍后重试");
                    return;
                }
                showToast("提交成功 感谢您的反馈");
                // RESULT_OK is only set on this path, so the caller sees a cancelled result for
                // every other way the screen is left.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
