package com.talnetec.ixvaren.ui.my.wallet;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseActivity;

/**
 * The signed-in user's pay code: a QR code of the user's id, with the user's name.
 */
public class PayCodeActivity extends BaseActivity {
    private static final int QR_SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_code);
        User user = App.getCurrentUser();
        ((TextView) findViewById(R.id.tv_pay_code_user)).setText(user.getUserName());
        try {
            BitMatrix matrix = new QRCodeWriter().encode(String.valueOf(user.getId()), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565);
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ((ImageView) findViewById(R.id.iv_pay_code)).setImageBitmap(bitmap);
        } catch (WriterException e) {
            App.Logger.e("PayCodeActivity", "QR encode failed: " + e.getMessage());
        }
    }
}
