// Replacement for the zxing Android client's camera manager (com.google.zxing.client.android.camera.CameraManager) the scanner calls,
// written from its callers (view/ScanHandler, view/DecodeHandler). There is no camera driver here:
// preview frames come from offerFrame(..), and each frame answers one preview-frame request.
package com.google.zxing.client.android.camera;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.PlanarYUVLuminanceSource;

public final class CameraManager {
    /** Delay before an auto-focus request is reported done; ScanHandler then asks again. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static final CameraManager INSTANCE = new CameraManager();

    private boolean previewing;
    private Handler frameHandler;
    private int frameWhat;
    private byte[] frameData;
    private int frameWidth;
    private int frameHeight;

    private CameraManager() {
    }

    /** The single instance. */
    public static CameraManager get() {
        return INSTANCE;
    }

    /** The whole width x height frame; its first width*height bytes are luminance. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    public synchronized void startPreview() {
        previewing = true;
    }

    /**
     * Sends the next frame to handler as a message (what, arg1 = width,
     * arg2 = height, obj = data). With no frame waiting, the request is kept until offerFrame
     * supplies one. Ignored while the preview is stopped.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (!previewing || handler == null) {
            return;
        }
        if (frameData != null) {
            byte[] data = frameData;
            frameData = null;
            Message.obtain(handler, what, frameWidth, frameHeight, data).sendToTarget();
        } else {
            frameHandler = handler;
            frameWhat = what;
        }
    }

    /**
     * Supplies one preview frame (luminance plane first, e.g. NV21). It answers the pending
     * preview-frame request, or waits for the next one, replacing any frame not yet taken.
     */
    public synchronized void offerFrame(byte[] yuv, int width, int height) {
        if (previewing && frameHandler != null) {
            Handler handler = frameHandler;
            frameHandler = null;
            Message.obtain(handler, frameWhat, width, height, yuv).sendToTarget();
        } else {
            frameData = yuv;
            frameWidth = width;
            frameHeight = height;
        }
    }

    /** There is no lens to move: reports the pass done after a short delay. */
    public synchronized void requestAutoFocus(Handler handler, int what) {
        if (!previewing || handler == null) {
            return;
        }
        handler.sendMessageDelayed(Message.obtain(handler, what), AUTO_FOCUS_INTERVAL_MS);
    }

    /** Drops any pending frame request. */
    public synchronized void stopPreview() {
        previewing = false;
        frameHandler = null;
    }

    /** Stops the preview and drops any pending request and unused frame. */
    public synchronized void closeDriver() {
        stopPreview();
        frameData = null;
    }
}
