/*
 * Runs a camera preview on a surface and tries to decode every preview frame until one yields a QR
 * code. surfaceCreated keeps the holder and opens the camera, asking for permission first if
 * needed, and openCamera sets this activity as the preview callback. The first decoded frame
 * releases the camera, hands off the text and closes the screen; in any other case,
 * surfaceDestroyed releases the camera.
 */
package com.talnetec.ixvaren.ui.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.ixvaren.java.utils.StringUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.web.SCWebUtil;

/**
 * Scans a QR code with the camera: each preview frame is decoded with ZXing until one holds a
 * code. A web address opens as a web page; other text shows in a toast.
 */
public class ZXingScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int REQUEST_CODE_CAMERA = 1;
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder holder;
    private Camera camera;

    public static void start(Activity act) {
        act.startActivity(new Intent(act, ZXingScanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        findViewById(R.id.tv_back).setOnClickListener(this);
        ((SurfaceView) findViewById(R.id.surface)).getHolder().addCallback(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_back) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept because openCamera may run later, after the permission prompt, and needs this
        // holder for the preview.
        this.holder = holder;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The single permission requested is the first result; an empty result, as when the prompt
        // is dismissed, counts as a denial and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            App.Logger.t(this, R.string.camera_not_available);
            finish();
        }
    }

    private void openCamera() {
        // Any failure here, including Camera.open returning null when there is no back-facing
        // camera, is logged and ends the screen, so scanning never runs without a camera.
        try {
            camera = Camera.open();
            // Rotates only the on-screen preview for a portrait screen; the frame bytes passed to
            // onPreviewFrame stay unrotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            App.Logger.e("ZXingScanActivity", "camera", e);
            App.Logger.t(this, R.string.camera_not_available);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed before stopping so that no frame arrives during release;
            // nulling the field makes a second call, such as from surfaceDestroyed after a scan,
            // do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The camera parameter is the device that sent this frame, and it shadows the field.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text;
        try {
            // The preview bytes begin with the luminance plane, which is read here as the whole
            // width-by-height frame.
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException e) {
            return;    // 这一帧里没有二维码
        }
        // Released before acting on the result, so later frames cannot decode the same code again.
        releaseCamera();
        if (StringUtil.isUrl(text)) {
            SCWebUtil.openWeb(this, text, null);
        } else {
            App.Logger.t(this, text);
        }
        finish();
    }
}
