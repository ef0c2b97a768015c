/*
 * Opens the back camera on a full-screen SurfaceView, passes every preview frame to a ZXing QR
 * reader, and on the first decoded text releases the camera and closes the screen. The camera
 * opens once the surface exists, either from surfaceCreated or from onResume when the surface
 * outlived a pause. It is released on pause or when the surface goes away, so the camera field is
 * non-null only while previewing.
 */
package com.wellatec.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the back camera: each preview frame is decoded until one holds a code.
 * A web address is opened, any other text is shown; the screen then closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Null whenever no camera is held; releaseCamera and onResume test it so the camera is neither
     * released twice nor opened twice.
     */
    private Camera camera;
    /**
     * Shared across frames; decode resets it after each attempt so state from one frame doesn't
     * carry into the next.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface survived the pause, the system does not call surfaceCreated again, so
        // without this call the camera would stay closed after resuming.
        if (camera == null && surfaceHolder != null && surfaceHolder.getSurface() != null
                && surfaceHolder.getSurface().isValid()) {
            surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Camera.open returns null on a device without a back-facing camera; the screen then
            // stays blank instead of failing.
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Opening throws when the camera is busy or not permitted; the screen closes instead
            // of showing a dead preview.
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame is delivered to a camera that is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frame dimensions come from the live preview size, since the byte array alone does not
        // carry them.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            handleResult(text);
        }
    }

    /** The text of the QR code in a YUV (NV21) frame, or null when the frame holds none. */
    public String decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the Y plane, are read as grey levels; the crop covers
        // the whole frame, not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // A frame without a readable code is the normal case and yields null, so the next
            // frame is tried.
            return null;
        } finally {
            reader.reset();
        }
    }

    private void handleResult(String text) {
        // Released first so no later frame can decode and call this a second time.
        releaseCamera();
        if (text.startsWith("http://") || text.startsWith("https://")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
        } else {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
        // The decoded text goes back to the caller under "result" in both branches.
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }
}
