/*
 * Holds the fields of one payment receipt and renders them into a bitmap with the drawreceiptlib
 * ReceiptBuilder. A package-private Builder collects the values, and the constructor copies them
 * into final fields. Both draw methods lay out the same receipt: a resized logo, the business
 * name, and five rows, each pairing a left-aligned label with a right-aligned value. They differ
 * only at the end, where one prints a two-line disclaimer and the other the QR bitmap. Drawing
 * recycles the logo, so a receipt can be drawn only once.
 */
package com.welnotor.riverpay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.github.jaldemex.drawreceiptlib.ReceiptBuilder;

public class RiverPayReceipt {

    private final Bitmap logo;
    private final String dateTime;
    private final String cryptoCurrencyName;
    private final String customerPaid;
    private final String network;
    private final String transactionId;
    private final String businessName;
    private final Bitmap qrcode;

    /**
     * The bitmaps are held by reference, so the receipt and its builder share the same logo and QR
     * objects.
     */
    RiverPayReceipt(Builder builder) {
        logo = builder.logo;
        dateTime = builder.dateTime;
        cryptoCurrencyName = builder.cryptoCurrencyName;
        customerPaid = builder.customerPaid;
        network = builder.network;
        transactionId = builder.transactionId;
        businessName = builder.businessName;
        qrcode = builder.qrcode;
    }

    public Bitmap drawReceipt() {

        // Both layouts pass the same 350 to the builder, so the two receipt variants come out
        // alike in that respect.
        ReceiptBuilder receipt = new ReceiptBuilder(350);

        receipt.setMargin(5, 5)
                .setAlign(Paint.Align.CENTER)
                .addImage(getResizedBitmap(logo, 200, 60))
                .addBlankSpace(70)
                .setAlign(Paint.Align.CENTER)
                .setColor(Color.BLACK)
                .setTextSize(18)
                .addText(businessName)
                .addBlankSpace(10)
                .addParagraph()
                .setAlign(Paint.Align.LEFT)
                .addText("Date & Time", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(dateTime)
                .addParagraph()
                .setAlign(Paint.Align.LEFT)
                .addText("Crypto", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(cryptoCurrencyName)
                .addParagraph()
                .setAlign(Paint.Align.LEFT)
                .addText("Customer Paid", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(customerPaid)
                .addParagraph()
                .setAlign(Paint.Align.LEFT)
                .addText("Network", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(network)
                .addParagraph()
                .setAlign(Paint.Align.LEFT)
                .addText("Transaction ID", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(transactionId)
                .addParagraph()
                .setAlign(Paint.Align.CENTER)
                .addParagraph()
                .addParagraph()
                .addText("This receipt is not a proof of transaction")
                .addParagraph()
                .addText("and needs network confirmation.")
                .addBlankSpace(120);

        return receipt.build();
    }

    /**
     * Matches drawReceipt up to the blank paragraphs, then adds the QR image instead of the
     * disclaimer lines. A null qrcode goes straight to addImage without a check.
     */
    public Bitmap drawReceiptWithQrcode() {

        ReceiptBuilder receipt = new ReceiptBuilder(350);

        receipt.setMargin(5, 5)
                .setAlign(Paint.Align.CENTER)
                .addImage(getResizedBitmap(logo, 200, 60))
                .addBlankSpace(70)
                .setAlign(Paint.Align.CENTER)
                .setColor(Color.BLACK)
                .setTextSize(18)
                .addText(businessName)
                .addBlankSpace(10)
                .addParagraph()
                .setAlign(Paint.Align.LEFT)
                .addText("Date & Time", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(dateTime)
                .addParagraph()
                .setAlign(Paint.Align.LEFT)
                .addText("Crypto", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(cryptoCurrencyName)
                .addParagraph()
                .setAlign(Paint.Align.LEFT)
                .addText("Customer Paid", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(customerPaid)
                .addParagraph()
                .setAlign(Paint.Align.LEFT)
                .addText("Network", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(network)
                .addParagraph()
                .setAlign(Paint.Align.LEFT)
                .addText("Transaction ID", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(transactionId)
                .addParagraph()
                .setAlign(Paint.Align.CENTER)
                .addParagraph()
                .addParagraph()
                .addImage(qrcode)
                .addBlankSpace(120);

        return receipt.build();
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. For example, a 400 by 100 logo
     * gets factors 0.5 and 0.6, which yields 200 by 60.
     */
    private Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The float cast keeps the division from truncating. Integer division would give 0
        // whenever the source is larger than the target.
        float scaleWidth = ((float) newWidth) / w;
        float scaleHeight = ((float) newHeight) / h;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Passing false for filter turns off smoothing when the pixels are scaled.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        // Recycles the caller's bitmap, so the bitmap passed in must not be drawn or resized again
        // afterwards.
        bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * The setters are package-private, and any field left unset stays null. build performs no
     * checks, so a missing logo fails only when the receipt is drawn.
     */
    public static class Builder {

        private Bitmap logo;
        private String dateTime;
        private String cryptoCurrencyName;
        private String customerPaid;
        private String network;
        private String transactionId;
        private String businessName;
        private Bitmap qrcode;

        Builder setLogo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        Builder setDateTime(String dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        Builder setCryptoCurrencyName(String cryptoCurrencyName) {
            this.cryptoCurrencyName = cryptoCurrencyName;
            return this;
        }

        Builder setCustomerPaid(String customerPaid) {
            this.customerPaid = customerPaid;
            return this;
        }

        Builder setNetwork(String network) {
            this.network = network;
            return this;
        }

        Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        Builder setBusinessName(String businessName) {
            this.businessName = businessName;
            return this;
        }

        Builder setQrcode(Bitmap qrcode) {
            this.qrcode = qrcode;
            return this;
        }

        RiverPayReceipt build() {
            return new RiverPayReceipt(this);
        }
    }
}
