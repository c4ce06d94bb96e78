/*
 * Scans barcodes with the camera and returns the first text that matches as a URL to the caller as
 * the activity result. initView registers this activity as the capture view's result listener.
 * onResume starts a scan only while no result has been recorded. Each scanned text is stored in
 * scanResult. A match finishes with RESULT_OK; any other text shows a toast and restarts scanning.
 * The capture view follows the activity lifecycle through pause, resume, release and onUserLeave.
 */
package com.talretra.classschedule.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.view.MyViewBarcodeCapture;
import com.xiaotian.util.UtilPatternMatcher;

/**
 * Screen that scans a course-schedule QR code. A URL result is returned to the caller under the
 * extra "com.talretra.classschedule.common.URL" with RESULT_OK. Any other text keeps the scanner
 * running.
 */
public class ActivityQRCodeScanner extends BaseActivity implements MyViewBarcodeCapture.BarcodeResultListener {

    MyViewBarcodeCapture barcodeCapture;
    UtilPatternMatcher patternMatcher = new UtilPatternMatcher();
    Handler handler = new Handler();
    /**
     * Holds the latest scanned text, valid or not; once it is non-null, onResume stops starting
     * scans, so rescanning after an invalid code relies on the posted restart.
     */
    String scanResult;

    private void restartScanning() {
        barcodeCapture.startScan();
    }

    protected void initView() {
        setContentView(R.layout.activity_qrcode_scanner);
        barcodeCapture = findViewById(R.id.MyViewBarcodeCapture);
        barcodeCapture.setTextHint("请扫描课程表二维码...");
        barcodeCapture.setup(this, this);
    }


    @Override
    public void onScanResult(String s, Bitmap bitmap) {
        AppLog.logInfo("扫描成功:" + s);
        this.scanResult = s;
        if (patternMatcher.matchURL(s)) {
            Intent intent = new Intent();
            intent.putExtra("com.talretra.classschedule.common.URL", s);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showToast("无效二维码 请重新扫描");
            // Posting defers the restart until onScanResult has returned, instead of starting a
            // new scan from inside the capture view's own callback.
            handler.post(this::restartScanning);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        barcodeCapture.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeCapture.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeCapture.resume();
        if (scanResult == null) {
            barcodeCapture.startScan();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        barcodeCapture.onUserLeave();
    }
}
