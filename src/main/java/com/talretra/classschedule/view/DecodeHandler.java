/*
 * Runs on the decode thread and turns camera preview frames into barcode results. A decode message
 * carries a frame, which decode rotates by 90 degrees and wraps in a luminance source from
 * CameraManager. The reader built in the constructor, limited to every format group below, then
 * decodes it, and the outcome goes to the capture's handler as decode_succeeded with the Result or
 * as decode_failed. A quit message stops this thread's Looper. The reader is the only state kept
 * between frames and is reset after every attempt.
 */
package com.talretra.classschedule.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.NotFoundException;
import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AppLog;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class DecodeHandler extends Handler {

    private static final String TAG = "DecodeHandler";

    /**
     * Asked for its Handler on every frame rather than once, since that handler may be null and
     * then the outcome is dropped.
     */
    private final MyViewBarcodeCapture capture;
    /**
     * Built once and reused across frames, which is why decode resets it after each attempt.
     */
    private final MultiFormatReader multiFormatReader;
    private boolean running = true;

    /**
     * Named groups of barcode formats; static blocks run in text order, so PRODUCT_FORMATS is set
     * before ONE_D_FORMATS copies it.
     */
    static class DecodeFormats {
        private static final Pattern COMMA_PATTERN = Pattern.compile(",");
        static final Set<BarcodeFormat> PRODUCT_FORMATS;

        static final Set<BarcodeFormat> LINEAR_FORMATS = EnumSet.of(
									BarcodeFormat.CODE_39,
                                    BarcodeFormat.CODE_93,
                                    BarcodeFormat.CODE_128,
                                    BarcodeFormat.ITF,
                                    BarcodeFormat.CODABAR);

        static final Set<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);
        static final Set<BarcodeFormat> DATA_MATRIX_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX);
        static final Set<BarcodeFormat> AZTEC_FORMATS = EnumSet.of(BarcodeFormat.AZTEC);
        static final Set<BarcodeFormat> PDF417_FORMATS = EnumSet.of(BarcodeFormat.PDF_417);

        static {
            PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
										 BarcodeFormat.UPC_E,
										 BarcodeFormat.EAN_13,
										 BarcodeFormat.EAN_8,
										 BarcodeFormat.RSS_14,
										 BarcodeFormat.RSS_EXPANDED);
        }

        private static final Set<BarcodeFormat> ONE_D_FORMATS;

        static {
            // copyOf makes a new set, so adding the linear formats leaves PRODUCT_FORMATS
            // unchanged; the result holds 6 product plus 5 linear, 11 formats.
            ONE_D_FORMATS = EnumSet.copyOf(PRODUCT_FORMATS);
            ONE_D_FORMATS.addAll(LINEAR_FORMATS);
        }

        /**
         * Maps a mode name to its format set, for example ONE_D_MODE to the 11 one-dimensional
         * formats.
         */
        private static final Map<String, Set<BarcodeFormat>> FORMATS_BY_MODE;

        static {
            FORMATS_BY_MODE = new HashMap<String, Set<BarcodeFormat>>();
            FORMATS_BY_MODE.put("ONE_D_MODE", ONE_D_FORMATS);
            FORMATS_BY_MODE.put("PRODUCT_MODE", PRODUCT_FORMATS);
            FORMATS_BY_MODE.put("QR_CODE_MODE", QR_CODE_FORMATS);
            FORMATS_BY_MODE.put("DATA_MATRIX_MODE", DATA_MATRIX_FORMATS);
        }
    }

    DecodeHandler(MyViewBarcodeCapture capture) {
        this.capture = capture;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Union of all six groups: 6 product, 5 linear and one each of QR, Data Matrix, Aztec and
        // PDF417, 15 formats in all.
        Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        decodeFormats.addAll(DecodeFormats.PRODUCT_FORMATS);
        decodeFormats.addAll(DecodeFormats.LINEAR_FORMATS);
        decodeFormats.addAll(DecodeFormats.QR_CODE_FORMATS);
        decodeFormats.addAll(DecodeFormats.DATA_MATRIX_FORMATS);
        decodeFormats.addAll(DecodeFormats.AZTEC_FORMATS);
        decodeFormats.addAll(DecodeFormats.PDF417_FORMATS);
        // POSSIBLE_FORMATS limits the reader to just these formats.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, null);
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        int messageId = message.what;
        // A decode message must carry the frame bytes in obj, the width in arg1 and the height in
        // arg2.
        if (messageId == R.id.decode) {

            decode((byte[]) message.obj, message.arg1, message.arg2);

        } else if (messageId == R.id.quit) {
            // Ending this Looper makes Looper.loop in DecodeThread.run return, so the thread
            // finishes and a join on it can complete.
            Looper.myLooper().quit();

        }
    }

    /**
     * Decode the preview frame, and time how long it took. For efficiency,
     * reuse the same reader object from one decode to the next.
     *
     * @param data   The preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decode(byte[] data, int width, int height) {
        // Start time, used only for the log line when a barcode is found.
        long start = System.currentTimeMillis();

        // Rotate the frame by 90 degrees clockwise.
        byte[] rotatedData = new byte[data.length];
        // Only width * height bytes are copied. Pixel (x, y) goes to row x, column height - y - 1;
        // with width 4 and height 2, source index 1 (x 1, y 0) lands at 1 * 2 + 2 - 0 - 1 = 3, row
        // 1, column 1 of a 2-wide frame.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                rotatedData[x * height + height - y - 1] = data[x + y * width];
        }
        // The rotated frame has width and height swapped.
        int tmp = width;
        // Without this swap the luminance source would read the rotated rows with the old stride.
        width = height;
        height = tmp;

        // A null source skips decoding and is reported as decode_failed, the same as a frame with
        // no barcode.
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, width, height);

        Result rawResult = null;
        if (source != null) {
            BinaryBitmap bitmapImage = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // A NotFoundException thrown here counts as no barcode found, and a decode_failed message
                // follows. The reset in finally runs in both cases because the same reader serves
                // every frame.
                rawResult = multiFormatReader.decodeWithState(bitmapImage);
            } catch (NotFoundException re) {
                // continue
            } finally {
                multiFormatReader.reset();
            }
        }

        // If the capture has no handler, nothing is sent and the frame's outcome is lost.
        Handler handler = capture.getHandler();
        if (rawResult != null) {
            long end = System.currentTimeMillis();
            AppLog.logInfo(TAG, "Found barcode in " + (end - start) + " ms");
            if (handler != null) {
                // ScanHandler casts obj back to Result, so the Result must stay in obj.
                Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                attachSourceToBundle(source, bundle);
                message.setData(bundle);
                message.sendToTarget();
            }
        } else {
            if (handler != null) {
                // Carries no data; the receiver only asks for the next frame.
                Message message = Message.obtain(handler, R.id.decode_failed);
                message.sendToTarget();
            }
        }
    }

    /**
     * Adds nothing, so the success message carries an empty data Bundle.
     */
    private static void attachSourceToBundle(PlanarYUVLuminanceSource source, Bundle bundle) {
        // The source image is not attached to the bundle.
    }
}
