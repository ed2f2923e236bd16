/*
 * Encodes the current user's id as a QR code, draws it into a bitmap pixel by pixel, and shows it
 * above the user's name.
 */
package com.talnetec.ixvaren.ui.my;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import cn.ixvaren.android.utils.DensityUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.User;

/**
 * The current user's QR code (it holds the user's id) above the name.
 */
public class MyQRActivity extends BaseMyPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPage(R.string.my_qr);
        User user = App.getCurrentUser();
        tvContent.setText(user.getUserName());
        // The value from DensityUtil.dip2px for 240 is used as both width and height, so the
        // matrix and the pixel array are square; a value of 720 gives 518,400 pixels.
        int size = DensityUtil.dip2px(this, 240);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(String.valueOf(user.getId()), BarcodeFormat.QR_CODE, size, size);
            // The pixels are row-major, at index y * size + x, which is the layout
            // Bitmap.createBitmap expects; set modules become black and the rest white.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ivImage.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
            // The image is shown only once the bitmap exists; if encoding throws, the error is
            // logged and only the name remains.
            ivImage.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            App.Logger.e("MyQRActivity", "", e);
        }
    }
}
