/*
 * Reads a whole asset file into a UTF-8 string, returning null if opening or reading fails.
 */
package com.talretra.classschedule.remote;

import android.content.res.AssetManager;

import com.xiaotian.util.UtilFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 读取assets数据
 *
 */
public class AssetFileReader extends UtilFile {

    /**
     * This public entry point delegates directly, so it has the same null-on-failure contract.
     */
    public static String readAsset(AssetManager mAssetManager, String fileName) {
        return readAssetContent(mAssetManager, fileName);
    }

    /**
     * assets读取方法
     *
     * @param fileName 文件名路径
     * @return 返回对应配置文件
     */
    private static String readAssetContent(AssetManager mAssetManager, String fileName) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            is = mAssetManager.open(fileName);

            baos = new ByteArrayOutputStream();
            // The loop copies 1024-byte chunks until read returns -1, so the whole asset is held
            // in memory before decoding.
            byte[] b = new byte[1024];
            int len = -1;
            while ((len = is.read(b)) != -1) {
                baos.write(b, 0, len);
            }
            // The whole byte array is decoded at once, so a multi-byte UTF-8 character split
            // across two chunks stays intact. The finally block still runs after this return.
            return new String(baos.toByteArray(), Charset.forName("UTF-8"));
        } catch (Exception e) {
            // Any failure, including a missing asset, is only printed, and control falls through
            // to return null.
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failed close of one still lets the other
            // close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }
}
