/*
 * Shows a centered, dimmed dialog with a title, description, date and a QR code encoded from the
 * given text, and lets the user share the card as an image. The constructor only stores its
 * arguments and sets up the window. onCreate inflates the layout, binds the views and starts
 * encoding. The encoder reports back through a Handler, which places the 300 by 300 bitmap into
 * the image view, or shows a toast and closes the dialog on failure. The positive button shares
 * the content layout through BitmapShare when allowed; cancel simply dismisses.
 */
package com.talretra.classschedule.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.talretra.classschedule.R;
import com.talretra.classschedule.activity.BaseActivity;
import com.talretra.classschedule.remote.BitmapShare;

public class ShareQrDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    BaseActivity activity;

    String title;
    String desc;
    String date;
    String qrData;

    LinearLayout contentLayout;
    ImageView qrImage;
    TextView titleView;
    TextView descView;
    TextView dateView;

    public ShareQrDialog(BaseActivity context, String title, String desc, String date,String qrData) {
        super(context, R.style.dialog);
        activity = context;
        this.title = title;
        this.desc = desc;
        this.date = date;
        this.qrData = qrData;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(window.getAttributes());
        window.setDimAmount(0.25f);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        setOnDismissListener(this);
    }

    private void generateQrCode(String data) {

        // The encoder is configured through an Intent carrying the barcode format, the content
        // type and the text.
        Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.name());
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", data);

        com.google.zxing.client.encode.QRCodeEncoder encoder = new com.google.zxing.client.encode.QRCodeEncoder(activity, intent);
        // The no-argument Handler binds to the calling thread's looper, so results arrive on the
        // thread that ran onCreate, where the views may be updated.
        encoder.requestBarcode(new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {

                if (msg.what == R.id.encode_succeeded) {

                    Bitmap result = (Bitmap) msg.obj;
                    // qrImage is bound in onCreate before encoding starts, so it is already set
                    // when this result arrives.
                    qrImage.setImageBitmap(result);
                } else if (msg.what == R.id.encode_failed) {

                    activity.showToast("生成我的二维码失败 请重试");
                    dismiss();
                }
            }
        }, 300, 300);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {

        // Any clicked view other than cancel is treated as the share button.
        if (v.getId() != R.id.tv_cancel) {

            // Sharing proceeds when the permission check passes or no rejection has been stored.
            // Only missing permissions combined with a stored rejection block it.
            if (AdConfig.hasPermissions(activity, new String[]{})
                || !AppPreferences.rejectPermissionPref.getPreference(activity.getAppPreferences())) {

                BitmapShare share = new BitmapShare(activity);
                share.shareView(contentLayout);
            } else {

                activity.showToast("你已拒绝授权, 请先授权");
                // Returning here skips the dismiss below, so the dialog stays open after the
                // toast.
                return;
            }
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_qrcode);

        contentLayout = findViewById(R.id.ll_content);
        qrImage = findViewById(R.id.iv_code);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        dateView = findViewById(R.id.tv_date);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_positive).setOnClickListener(this);

        // Encoding starts only after the views are bound, because its result handler writes into
        // qrImage.
        generateQrCode(qrData);

        titleView.setText(title);
        descView.setText(desc);
        dateView.setText(date);
    }
}
