/*
 * Drives the scan loop on the capture side. The constructor starts the camera preview and the
 * decode thread. Each decode_failed asks for one more frame for the decode thread, and
 * decode_succeeded stops that loop and passes the Result to the capture. Auto-focus passes are
 * re-armed only in PREVIEW state. quitSynchronously stops the preview, quits the decode thread,
 * waits for it and drops pending outcomes.
 */
package com.talretra.classschedule.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AppLog;

public final class ScanHandler extends Handler {


    private final MyViewBarcodeCapture capture;
    private final DecodeThread decodeThread;
    private ScanState state;


    private enum ScanState {
        PREVIEW,
        SUCCESS,
        DONE
    }

    ScanHandler(MyViewBarcodeCapture capture) {
        CameraManager.get().startPreview();
        this.capture = capture;
        decodeThread = new DecodeThread(capture);
        decodeThread.start();
        // Starting in SUCCESS lets the first restartPreviewAndDecode call request a frame; in any
        // other state that call does nothing.
        state = ScanState.SUCCESS;
    }

    @Override
    public void handleMessage(Message message) {
        int messageId = message.what;
        if (messageId == R.id.auto_focus) {
            // When one auto focus pass finishes, start another.
            if (state == ScanState.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (messageId == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (messageId == R.id.decode_succeeded) {
            state = ScanState.SUCCESS;
            capture.handleDecode((Result) message.obj, null);
        } else if (messageId == R.id.decode_failed) {
            // When one decode fails, start another.
            state = ScanState.PREVIEW;
            // getHandler may block until the decode thread has built its handler.
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        } else if (messageId == R.id.return_scan_result) {
            AppLog.logInfo("handleMessage what == R.id.return_scan_result finish");
        } else if (messageId == R.id.launch_product_query) {
            String url = (String) message.obj;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            AppLog.logInfo("handleMessage what == R.id.launch_product_query start url activity view");
        }
    }

    public void quitSynchronously() {
        // Set first so that late auto_focus messages no longer re-arm focus.
        state = ScanState.DONE;
        CameraManager.get().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Waits until the quit message has ended the decode thread's loop.
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);
        // Outcomes queued before the thread ended are dropped so they are not handled after
        // quitting.
        removeMessages(R.id.decode_failed);
    }

    public void restartPreviewAndDecode() {
        // Guard so that repeated calls while scanning do not queue extra frame or focus requests.
        if (state == ScanState.SUCCESS) {
            state = ScanState.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
        }
    }

    public void requestAutoFocus() {
        // Drops any queued auto_focus message so only one focus cycle runs.
        removeMessages(R.id.auto_focus);
        CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
    }

    public void stopPreview() {
        removeMessages(R.id.auto_focus);
        // Closes the camera driver after pending focus messages are removed.
        CameraManager.get().closeDriver();
    }

    public void resetState() {
        // Returns to SUCCESS so the next restartPreviewAndDecode starts scanning again.
        this.state = ScanState.SUCCESS;
    }
}
