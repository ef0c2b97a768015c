/*
 * Encodes a string as a QR code with ZXing and paints it into an ARGB bitmap of the requested
 * size, one pixel per matrix cell.
 */
package com.wellatec.activity.device.door;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QCodeGeneatorTools {

    /**
     * Draws str as a black-on-white QR code of the given size; null when it can't be encoded.
     */
    public static Bitmap create2DCoderBitmap(String str, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 so that non-ASCII text such as Chinese is encoded with its bytes intact.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            // An encoding error yields null, so callers must handle a missing bitmap.
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: with width 200, pixel (5, 2) lands at index 405. The matrix is
                // requested at exactly width by height, so every index exists.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
