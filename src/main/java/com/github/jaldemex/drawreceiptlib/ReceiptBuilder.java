package com.github.jaldemex.drawreceiptlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Lays out text and images from top to bottom, and draws them into a white bitmap of the given
 * width that is as tall as its content.
 */
public class ReceiptBuilder {

    private final int width;
    private final List<Consumer<Canvas>> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int marginLeft;
    private int marginRight;
    private int y;

    public ReceiptBuilder(int width) {
        this.width = width;
    }

    public ReceiptBuilder setMargin(int marginLeft, int marginRight) {
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        return this;
    }

    public ReceiptBuilder setAlign(Paint.Align align) {
        paint.setTextAlign(align);
        return this;
    }

    public ReceiptBuilder setColor(int color) {
        paint.setColor(color);
        return this;
    }

    public ReceiptBuilder setTextSize(float textSize) {
        paint.setTextSize(textSize);
        return this;
    }

    public ReceiptBuilder addText(String text) {
        return addText(text, true);
    }

    /**
     * With newLine false the next item stays on this line, so a LEFT label and a RIGHT value
     * share one row.
     */
    public ReceiptBuilder addText(String text, boolean newLine) {
        Paint textPaint = new Paint(paint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = y - metrics.ascent;
        float x = xFor(0);
        items.add(canvas -> canvas.drawText(text, x, baseline, textPaint));
        if (newLine) {
            y += lineHeight();
        }
        return this;
    }

    public ReceiptBuilder addParagraph() {
        y += lineHeight();
        return this;
    }

    public ReceiptBuilder addBlankSpace(int height) {
        y += height;
        return this;
    }

    /** A null image adds nothing. */
    public ReceiptBuilder addImage(Bitmap image) {
        if (image != null) {
            float x = xFor(image.getWidth());
            int top = y;
            items.add(canvas -> canvas.drawBitmap(image, x, top, null));
            y += image.getHeight();
        }
        return this;
    }

    public Bitmap build() {
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(y, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        for (Consumer<Canvas> item : items) {
            item.accept(canvas);
        }
        return bitmap;
    }

    /** Where an item of this width starts (for text, the paint's own alignment places it). */
    private float xFor(int itemWidth) {
        switch (paint.getTextAlign()) {
            case CENTER:
                return (width - itemWidth) / 2f;
            case RIGHT:
                return width - marginRight - itemWidth;
            default:
                return marginLeft;
        }
    }

    private int lineHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }
}
