/*
 * Wraps the device PrinterManager so that bitmaps print one at a time on a dedicated
 * HandlerThread. The Builder opens the device and starts the thread. The constructor binds a
 * Handler to that thread's looper, printBitmap posts each bitmap as a message, and doPrintProcess
 * checks status, lays out a page, prints, feeds paper and logs any error code. dispose stops the
 * thread before it closes the device, so a running job finishes before the printer is closed.
 */
package com.welnotor.riverpay;

import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public class RiverPayPrinterManager {
    private final PrinterManager printerManager;
    private final HandlerThread handlerThread;
    private final Handler handler;

    RiverPayPrinterManager(Builder builder) {
        printerManager = builder.printerManager;
        handlerThread = builder.handlerThread;
        // The callback runs on the handler thread, so jobs run one after another in the order they
        // were posted.
        handler = new Handler(handlerThread.getLooper(), msg -> {
            doPrintProcess(msg.obj);
            return true;
        });
    }

    private void doPrintProcess(Object msgObj) {

        try {
            int status = printerManager.getStatus();
            // 0 means the printer is ready
            if (status != 0) {
                updatePrintStatus(status);
            } else {
                // Each job starts a fresh page 384 wide before it draws.
                printerManager.setupPage(384, -1);
                Bitmap bitmap = (Bitmap) msgObj;
                if (bitmap != null) {
                    // The bitmap is placed 30 in from the page's left edge, at the top.
                    printerManager.drawBitmap(bitmap, 30, 0);
                } else {
                    Log.e("error", "picture is null");
                }

                status = printerManager.printPage(0);
                printerManager.paperFeed(16);
                // What gets logged depends on the printPage result, not on the status read
                // earlier.
                updatePrintStatus(status);
            }

        } catch (Exception e) {
            Log.e("error in print", e.toString());
        }

    }

    /**
     * Maps the listed negative status codes to log messages. Zero and any code not listed log
     * nothing.
     */
    private void updatePrintStatus(int status) {
        if (status == -1) {
            Log.e("Error", "OUT_OF_PAPER");
        } else if (status == -2) {
            Log.e("Error", "OVER_HEAT");
        } else if (status == -3) {
            Log.e("Error", "UNDER_VOLTAGE");
        } else if (status == -4) {
            Log.e("Error", "BUSY");
        } else if (status == -256) {
            Log.e("Error", "ERR");
        } else if (status == -257) {
            Log.e("Error", "ERR_DRIVER");
        }
    }

    public void printBitmap(Bitmap bitmap) {
        try {
            Message msg = handler.obtainMessage(0);
            msg.obj = bitmap;
            msg.sendToTarget();
        } catch (Exception e) {
            Log.e("error in call thread", e.getMessage());
        }
    }

    /**
     * quit() discards queued jobs that have not started yet. The device is closed only once the
     * running job has ended and the thread is gone.
     */
    public void dispose() {
        if (handlerThread != null) {
            handlerThread.quit();
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                Log.e("error in dispose", e.toString());
            }
        }
        if (printerManager != null) {
            printerManager.close();
        }
    }

    public static class Builder {

        private PrinterManager printerManager;
        private HandlerThread handlerThread;

        /**
         * Opens the device only on the first call. The getStatus result here is discarded.
         */
        public Builder init() {
            if (this.printerManager == null) {
                this.printerManager = new PrinterManager();
                printerManager.open();
            }
            printerManager.getStatus();

            return this;
        }

        /**
         * Must be called before build, because the constructor reads this thread's looper.
         */
        public Builder addHandler() {
            handlerThread = new HandlerThread("HandlerThread");
            handlerThread.start();

            return this;
        }

        public RiverPayPrinterManager build() {
            return new RiverPayPrinterManager(this);
        }
    }
}
