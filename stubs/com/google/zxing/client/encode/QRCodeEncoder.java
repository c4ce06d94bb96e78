// Replacement for the zxing Android client's QR encoder (com.google.zxing.client.encode.QRCodeEncoder) the app calls:
// written from its caller (common/ShareQrDialog) on top of zxing core's QRCodeWriter.
package com.google.zxing.client.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talretra.classschedule.R;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncoder {
    /** The text to encode: the Intent's "ENCODE_DATA" extra. */
    private final String contents;

    public QRCodeEncoder(Activity activity, Intent intent) {
        contents = intent.getStringExtra("ENCODE_DATA");
    }

    /**
     * Encodes the text as a QR code of about width x height pixels on a background thread, then sends
     * R.id.encode_succeeded with the Bitmap as obj, or R.id.encode_failed, to the handler.
     */
    public void requestBarcode(final Handler handler, final int width, final int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = encode(width, height);
                if (bitmap != null) {
                    Message.obtain(handler, R.id.encode_succeeded, bitmap).sendToTarget();
                } else {
                    Message.obtain(handler, R.id.encode_failed).sendToTarget();
                }
            }
        }).start();
    }

    private Bitmap encode(int width, int height) {
        if (contents == null || contents.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // The matrix can be larger than asked for when the code needs more modules than fit.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
