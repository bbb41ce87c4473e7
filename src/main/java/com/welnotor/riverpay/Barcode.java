/*
 * Encodes a string into a 320 by 320 pixel QR code bitmap with the ZXing-based encoder and returns
 * null if encoding throws.
 */
package com.welnotor.riverpay;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public abstract class Barcode {
    static Bitmap getQrCodeAsBitmap(String content) {

        try {
            return new BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, 320, 320);
        } catch (Exception ignored) {
            return null;
        }
    }
}
