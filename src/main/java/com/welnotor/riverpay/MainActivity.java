/*
 * Connects the Flutter side to the receipt printer over a method channel. "initialPrinter" creates
 * or recreates the printer manager. "print" turns the call's string arguments into a receipt
 * bitmap, adding a QR code of the explorer link when one is given, and hands it to the manager's
 * background thread. The print path relies on the manager that initialPrinter builds, so that call
 * must come first. A flag shared by the channel handler and drawReceipt marks a receipt that is
 * being drawn.
 */
package com.welnotor.riverpay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity extends FlutterActivity {

    /**
     * The Dart side must use this channel name for both methods.
     */
    private static final String CHANNEL = "flutter/platform_channel";
    private RiverPayPrinterManager printerManager;
    private boolean receiptIsPrinting = false;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL).setMethodCallHandler(
                (call, result) -> {

                    if (call.method.equals("print")) {

                        // A print request that arrives while the flag is set is dropped and gets
                        // false as its reply.
                        if (receiptIsPrinting) {
                            result.success(false);
                            return;
                        }

                        drawReceipt(
                                call.argument("dateTime"),
                                call.argument("crypto"),
                                call.argument("customerPaid"),
                                call.argument("network"),
                                call.argument("transactionId"),
                                call.argument("companyName"),
                                call.argument("explorerLink")
                        );
                        // True only means the bitmap was queued. Printing happens later on the
                        // manager's thread, and its outcome is only logged.
                        result.success(true);

                    } else if (call.method.equals("initialPrinter")) {
                        try {
                            initPrinterManager();
                            result.success(true);
                        } catch (Exception ex) {
                            // A failure to open the device or start the thread reaches Dart as
                            // false, not as a platform error.
                            result.success(false);
                        }

                    } else {
                        result.notImplemented();
                    }
                }
        );
    }

    /**
     * Releases the manager of an earlier call, then opens the device and starts the print thread.
     * It also clears the printing flag so the new manager accepts print requests.
     */
    private void initPrinterManager() {

        if (printerManager != null) printerManager.dispose();
        printerManager = new RiverPayPrinterManager.Builder()
                .init()
                .addHandler()
                .build();

        receiptIsPrinting = false;
    }

    public void drawReceipt(
            String dateTime,
            String cryptoCurrencyName,
            String customerPaid,
            String network,
            String transactionId,
            String businessName,
            String explorerLink
    ) {

        // Set before drawing, so a print call that arrives meanwhile is refused by the handler.
        receiptIsPrinting = true;

        // The logo is decoded again on every call because the receipt's resize step recycles the
        // bitmap it is given, so a cached copy would be unusable on the second receipt.
        Bitmap receiptLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

        // A null link selects the layout that ends with the disclaimer text. Otherwise the QR
        // layout is used, and if encoding fails, the null bitmap is passed to the builder as is.
        if (explorerLink != null) {
            Bitmap qrcode = Barcode.getQrCodeAsBitmap(explorerLink);

            RiverPayReceipt receipt = new RiverPayReceipt.Builder()
                    .setLogo(receiptLogo)
                    .setDateTime(dateTime)
                    .setCryptoCurrencyName(cryptoCurrencyName)
                    .setCustomerPaid(customerPaid)
                    .setNetwork(network)
                    .setTransactionId(transactionId)
                    .setBusinessName(businessName)
                    .setQrcode(qrcode)
                    .build();

            printerManager.printBitmap(receipt.drawReceiptWithQrcode());
        } else {

            RiverPayReceipt receipt = new RiverPayReceipt.Builder()
                    .setLogo(receiptLogo)
                    .setDateTime(dateTime)
                    .setCryptoCurrencyName(cryptoCurrencyName)
                    .setCustomerPaid(customerPaid)
                    .setNetwork(network)
                    .setTransactionId(transactionId)
                    .setBusinessName(businessName)
                    .build();

            printerManager.printBitmap(receipt.drawReceipt());
        }

        // Cleared as soon as the bitmap is handed to the print thread, not when the paper comes
        // out.
        receiptIsPrinting = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the print thread and closes the device when the activity is torn down.
        if (printerManager != null) printerManager.dispose();
    }
}
