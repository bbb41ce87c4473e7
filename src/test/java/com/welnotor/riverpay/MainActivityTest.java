/*
 * Drives a MainActivity that Robolectric creates by making calls on its platform channel, as the
 * Dart side would, and checks the replies, the page the printer writes and what teardown does.
 * send hands a MethodCall straight to the registered handler and collects its replies. Printing
 * finishes on a HandlerThread, so printedPage idles that thread's looper before it reads the PNG
 * file the printer wrote last.
 */
package com.welnotor.riverpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.device.PrinterManager;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Each job as the Dart side drives it: calls on the channel of a MainActivity that Android created. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The link that the QR code on a printed page must decode back to.
     */
    static final String LINK = "https://explorer.example/tx/0xabc";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Status and lastPage are static, so each test starts from a ready printer and no printed
        // page, whatever earlier tests left.
        PrinterManager.status = 0;
        PrinterManager.lastPage = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void restore() {
        // Only some tests set printer.dir, and clearing it puts the default folder back for the
        // next test.
        System.clearProperty("printer.dir");
        // One test destroys the activity itself, so it is destroyed here only if it is still
        // alive.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    /** Delivers a call as the Dart side does and returns the replies it got (none, or one). */
    static List<Object> send(MainActivity activity, String method, Map<String, String> arguments) {
        // The handler replies from inside send, so the list is complete when send returns, and an
        // empty list means it never replied.
        List<Object> replies = new ArrayList<>();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("flutter/platform_channel",
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        replies.add(result);
                    }

                    @Override
                    public void notImplemented() {
                        // A notImplemented reply is recorded as this string, so a test can compare
                        // it in a list next to success values.
                        replies.add("notImplemented");
                    }
                });
        return replies;
    }

    /**
     * Builds the seven string arguments of a print call, and a null explorerLink makes the receipt
     * print the disclaimer instead of a QR code.
     */
    static Map<String, String> receipt(String explorerLink) {
        Map<String, String> arguments = new HashMap<>();
        arguments.put("dateTime", "2026-12-18 10:30");
        arguments.put("crypto", "USDT");
        arguments.put("customerPaid", "25.00");
        arguments.put("network", "TRON");
        arguments.put("transactionId", "0xabc123");
        arguments.put("companyName", "River Cafe");
        arguments.put("explorerLink", explorerLink);
        return arguments;
    }

    /** The looper of the print thread that "initialPrinter" started last. */
    static Looper printLooper() {
        // Several print threads can exist in one run, so the HandlerThread with the highest thread
        // id is taken as the newest, and get throws when there is none.
        return ShadowLooper.getAllLoopers().stream()
                .filter(looper -> looper.getThread().getName().equals("HandlerThread"))
                .max(Comparator.comparingLong(looper -> looper.getThread().getId())).get();
    }

    /** Waits for the print thread, then reads the page that it printed. */
    static BufferedImage printedPage() throws Exception {
        // Idling runs the queued print work before the file is read, and when nothing was printed
        // lastPage stays null and null is returned.
        shadowOf(printLooper()).idle();
        return PrinterManager.lastPage == null ? null : ImageIO.read(PrinterManager.lastPage);
    }

    static String decodeQr(BufferedImage page) throws Exception {
        // getRGB fills one int per pixel, row by row with a stride of the page width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = page.getRGB(0, 0, page.getWidth(), page.getHeight(), null, 0, page.getWidth());
        // decode throws NotFoundException when the page has no QR code, and the no-link test
        // relies on that.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(page.getWidth(), page.getHeight(), pixels)))).getText();
    }

    /** Whether any pixel in the box is dark; pixel is a page's getRGB or a bitmap's getPixel. */
    public static boolean inked(IntBinaryOperator pixel, int left, int top, int right, int bottom) {
        // Right and bottom are exclusive, so an empty box returns false, and only the red channel
        // is compared with 128.
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (Color.red(pixel.applyAsInt(x, y)) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startRegistersTheHandlerThatOpensThePrinter() {
        // The single reply is true, the printer is open, and the print thread is still running
        // afterward.
        assertEquals(List.of(true), send(activity, "initialPrinter", null));
        assertTrue(PrinterManager.isOpen());
        assertTrue(printLooper().getThread().isAlive());
    }

    @Test
    public void initialPrinterRepliesFalseWhenThePrinterCannotOpen() throws Exception {
        // A folder path inside a plain file can't be created, so open throws and initialPrinter
        // replies false.
        File notAFolder = File.createTempFile("printer", ".txt");
        System.setProperty("printer.dir", new File(notAFolder, "pages").getPath());
        assertEquals(List.of(false), send(activity, "initialPrinter", null));
    }

    @Test
    public void printWithLinkPrintsReceiptWithQrCode() throws Exception {
        send(activity, "initialPrinter", null);
        assertEquals(List.of(true), send(activity, "print", receipt(LINK)));

        BufferedImage page = printedPage();
        assertEquals(384, page.getWidth());
        // The 200 wide logo is centred on the 350 wide receipt, which is drawn at x=30.
        assertFalse(inked(page::getRGB, 104, 30, 105, 31));
        // The logo's left edge is 30 + (350 - 200) / 2 = 105, so on row 30 column 105 is inked and
        // column 104 just before it is blank.
        assertTrue(inked(page::getRGB, 105, 30, 106, 31));
        // Decoding the whole page must give back exactly the link that was sent.
        assertEquals(LINK, decodeQr(page));
    }

    @Test
    public void printWithoutLinkPrintsDisclaimerInsteadOfQrCode() throws Exception {
        send(activity, "initialPrinter", null);
        send(activity, "print", receipt(null));

        BufferedImage page = printedPage();
        // Without a link no QR code is drawn, so decoding finds nothing.
        assertThrows(NotFoundException.class, () -> decodeQr(page));
        // The two disclaimer lines stand just above the 120 blank rows at the bottom.
        assertTrue(inked(page::getRGB, 0, page.getHeight() - 160, 384, page.getHeight() - 120));
    }

    @Test
    public void printerNotReadyPrintsNothingAndLogsStatus() throws Exception {
        send(activity, "initialPrinter", null);
        // The status is changed after initialPrinter, so opening still succeeds and only the later
        // print sees the not-ready value.
        PrinterManager.status = -1;
        send(activity, "print", receipt(LINK));

        // Nothing is printed, so lastPage stays null after the reset and printedPage returns null.
        assertNull(printedPage());
        // The not-ready status is logged under the tag Error as OUT_OF_PAPER.
        assertTrue(ShadowLog.getLogsForTag("Error").stream().anyMatch(log -> log.msg.equals("OUT_OF_PAPER")));
    }

    @Test
    public void printWhileBusyIsDroppedUntilPrinterIsInitialised() throws Exception {
        // Without a printer the first print fails half-way and leaves the busy flag set.
        assertThrows(NullPointerException.class, () -> send(activity, "print", receipt(LINK)));
        // While the flag is still set, a second print is refused at once with false.
        assertEquals(List.of(false), send(activity, "print", receipt(LINK)));

        send(activity, "initialPrinter", null);
        send(activity, "print", receipt(LINK));
        // After initialPrinter, printing works again and a full page is written.
        assertEquals(384, printedPage().getWidth());
    }

    @Test
    public void otherMethodIsNotImplemented() {
        // A method the handler does not serve, here scan, gets a notImplemented reply.
        assertEquals(List.of("notImplemented"), send(activity, "scan", null));
    }

    @Test
    public void destroyClosesPrinterAndEndsPrintThread() {
        send(activity, "initialPrinter", null);
        // The thread is kept before destroy, so it can still be checked once the activity is gone.
        Thread printThread = printLooper().getThread();

        controller.destroy();
        // Destroying the activity closes the printer and ends the print thread.
        assertFalse(PrinterManager.isOpen());
        assertFalse(printThread.isAlive());
    }
}
