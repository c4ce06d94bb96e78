/*
 * Saves a bitmap as a PNG in the app-specific external files directory and opens a system chooser
 * to send it to another app. shareView renders a view to a bitmap and hands it to shareBitmap.
 * shareBitmap writes the file through saveBitmapToFile, then builds the share intent. The stored
 * context supplies the content URI, the chooser and the error toast.
 */
package com.talretra.classschedule.remote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.xiaotian.util.UtilBitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bitmap转换分享
 *
 */
public class BitmapShare {
    //图片分享位置(应用专属外部目录, 无需存储权限)
    private final String shareDir;
    private Context context;

    public BitmapShare(Context context) {
        this.context = context;
        // The path is resolved once, at construction. getExternalFilesDir(null) needs no storage
        // permission, and the trailing slash lets file names be appended directly.
        this.shareDir = context.getExternalFilesDir(null) + "/classschedule/";
    }

    // 分享长图的方法
    public void shareBitmap(Bitmap bmp) {

        File file = new File(shareDir);
        if (!file.exists()) {
            // If the directory cannot be created, the share silently does nothing and shows no
            // toast.
            if (!file.mkdirs()) { // 文件夹不存在，则创建文件夹
                return;
            }
        }

// 存储图片
        File tempFile;
        String shareImage;

        try {
            // The name is fixed, so each share overwrites the previous image.
            shareImage = shareDir + "shareImage.png"; // 分享图片路径，png格式
            tempFile = new File(shareImage);
            // Deletion is only scheduled for process exit, so the file stays in place while the
            // receiving app reads it.
            tempFile.deleteOnExit();
            saveBitmapToFile(bmp, tempFile); // 保存图片格式为png

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android N以上版本的处理方式
                uri = FileProvider.getUriForFile(context, "com.talretra.classschedule.fileprovider", tempFile);
            } else {
                uri = Uri.fromFile(tempFile);
            }
            Intent shareIntent = new Intent();
            // 设置分享动作，发送数据到其他应用
            shareIntent.setAction(Intent.ACTION_SEND);
            // 在intent中设置分享源，内容为图片的uri
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/png");

            context.startActivity(Intent.createChooser(shareIntent, "分享到")); // 选择应用进行分享
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "创建分享内容失败 请重试", Toast.LENGTH_SHORT).show();
        }

    }

    public void saveBitmapToFile(Bitmap bmp, File file) throws IOException {

        try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {

            // PNG is lossless, so the quality value of 100 has no effect. Try-with-resources
            // closes the stream even if compress throws.
            bmp.compress(Bitmap.CompressFormat.PNG , 100, outputStream);

            outputStream.flush();
        }

    }


    public void shareView(View view){
        // The bitmap uses the view's measured size, so the view must have been measured first.
        shareBitmap(UtilBitmap.drawViewToBitmap(view,view.getMeasuredWidth(),view.getMeasuredHeight(),1,1,1));
    }
}
