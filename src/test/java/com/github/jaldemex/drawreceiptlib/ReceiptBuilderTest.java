/*
 * Checks ReceiptBuilder's layout on rendered bitmaps: where each alignment puts text across the
 * width, how lines stack, and that a null image adds no height. Each test builds a bitmap and
 * probes boxes of pixels with inked, which reports any pixel whose red channel is below 128.
 */
package com.github.jaldemex.drawreceiptlib;

import static com.welnotor.riverpay.MainActivityTest.inked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptBuilderTest {

    @Test
    public void labelAndValueShareOneRowInsideTheMargins() {
        // With newLine false, "Label" leaves y at 0, so "Value" is drawn on the same row, and only
        // "Value" moves y down by one line height, so the bitmap is a single line tall.
        Bitmap row = new ReceiptBuilder(350).setMargin(5, 5).setTextSize(18)
                .setAlign(Paint.Align.LEFT).addText("Label", false)
                .setAlign(Paint.Align.RIGHT).addText("Value")
                .build();
        int height = row.getHeight();

        // One line is ceil(descent - ascent) for size 18, which the test expects to stay under 30
        // rows.
        assertTrue(height < 30);
        // LEFT text starts at marginLeft 5 and RIGHT text ends at 350 - 5 = 345, so both 5-pixel
        // margins and the middle gap stay blank.
        assertFalse(inked(row::getPixel, 0, 0, 5, height));
        assertTrue(inked(row::getPixel, 5, 0, 60, height));
        assertFalse(inked(row::getPixel, 100, 0, 250, height));
        assertTrue(inked(row::getPixel, 290, 0, 345, height));
        assertFalse(inked(row::getPixel, 345, 0, 350, height));
    }

    @Test
    public void centredTextStandsInTheMiddleOnItsOwnLine() {
        Bitmap bitmap = new ReceiptBuilder(350).setTextSize(18).setAlign(Paint.Align.CENTER)
                .addText("River Cafe").addText("River Cafe")
                .build();
        // Two texts that each end their line stack two equal line heights, so half the bitmap
        // height is the boundary between the rows.
        int line = bitmap.getHeight() / 2;

        // For CENTER, xFor(0) gives 350 / 2 = 175, and the paint centres the text on that point,
        // so ink lies around 175 in both rows.
        assertTrue(inked(bitmap::getPixel, 150, 0, 200, line));
        assertTrue(inked(bitmap::getPixel, 150, line, 200, 2 * line));
        assertFalse(inked(bitmap::getPixel, 0, 0, 100, 2 * line));
        assertFalse(inked(bitmap::getPixel, 250, 0, 350, 2 * line));
    }

    @Test
    public void nullImageAddsNothing() {
        // The null image is skipped and adds no height, so y is just the 10 blank rows and build
        // makes max(10, 1) = 10 rows.
        assertEquals(10, new ReceiptBuilder(350).addImage(null).addBlankSpace(10).build().getHeight());
    }
}
