// Stand-in for the payment terminal's built-in printer (the device maker's printer API; no device
// here): the device is the folder that the system property printer.dir names (default
// target/printed); a page is drawn in memory and "printed" into it as a PNG file, one file per page.
package android.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PrinterManager {

    /** What getStatus answers: 0 is ready; a test may set another, such as -1 (out of paper). */
    public static int status = 0;
    /** The file of the page printed last, or null before the first page. */
    public static File lastPage;

    private static boolean open;
    private File dir;
    private Bitmap page;

    /** Fails, as a missing device does, when the folder can't be made. */
    public void open() {
        dir = new File(System.getProperty("printer.dir", "target/printed"));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("no printer at " + dir);
        }
        open = true;
    }

    public void close() {
        open = false;
    }

    public static boolean isOpen() {
        return open;
    }

    public int getStatus() {
        return status;
    }

    /** A white page; a height of -1 makes it as tall as what is drawn on it. */
    public void setupPage(int width, int height) {
        page = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
    }

    public void drawBitmap(Bitmap bitmap, int x, int y) {
        Bitmap grown = Bitmap.createBitmap(page.getWidth(),
                Math.max(page.getHeight(), y + bitmap.getHeight()), Bitmap.Config.ARGB_8888);
        grown.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(grown);
        canvas.drawBitmap(page, 0, 0, null);
        canvas.drawBitmap(bitmap, x, y, null);
        page = grown;
    }

    public int printPage(int rotate) throws IOException {
        File file = File.createTempFile("page-", ".png", dir);
        try (OutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        lastPage = file;
        return 0;
    }

    /** Moves the paper on; the printed page is already written. */
    public void paperFeed(int lines) {
    }
}
