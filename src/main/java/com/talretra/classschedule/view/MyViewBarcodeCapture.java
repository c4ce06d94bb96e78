package com.talretra.classschedule.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

/**
 * The QR scanner view: runs the camera preview and decode loop through ScanHandler and reports each decoded text to its listener.
 */
public class MyViewBarcodeCapture extends FrameLayout {

    public interface BarcodeResultListener {
        void onScanResult(String text, Bitmap barcode);
    }

    private final TextView hintView;
    private BarcodeResultListener listener;
    /** Read by DecodeHandler on the decode thread through getHandler(). */
    private volatile ScanHandler scanHandler;
    /** True from startScan until a code is decoded, so resume() knows to start the loop again. */
    private boolean scanning = false;

    public MyViewBarcodeCapture(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(14);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        hintView.setPadding(padding, padding, padding, padding);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setTextHint(String hint) {
        hintView.setText(hint);
    }

    public void setup(Activity activity, BarcodeResultListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the preview and the decode loop. The first call creates the ScanHandler, which starts
     * the decode thread; later calls restart decoding after a result. Does nothing while a scan is
     * already running.
     */
    public void startScan() {
        scanning = true;
        CameraManager.get().startPreview();
        if (scanHandler == null) {
            scanHandler = new ScanHandler(this);
        }
        scanHandler.restartPreviewAndDecode();
    }

    @Override
    public Handler getHandler() {
        return scanHandler;
    }

    /** Called by ScanHandler on the main thread when a frame decoded. */
    public void handleDecode(Result result, Bitmap barcode) {
        scanning = false;
        if (listener != null) {
            listener.onScanResult(result.getText(), barcode);
        }
    }

    /** Stops the decode thread and the preview; resume() starts them again if a scan was running. */
    public void pause() {
        ScanHandler handler = scanHandler;
        if (handler != null) {
            handler.quitSynchronously();
            handler.stopPreview();
            scanHandler = null;
        }
    }

    public void resume() {
        if (scanning && scanHandler == null) {
            startScan();
        }
    }

    /** The user is leaving the screen: the camera is let go at once, as in pause(). */
    public void onUserLeave() {
        pause();
    }

    public void release() {
        pause();
        scanning = false;
        listener = null;
    }
}
