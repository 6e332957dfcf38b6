/*
 * Picasso transformation that copies the incoming bitmap into a mutable ARGB_8888 bitmap and draws
 * a fixed white, black-shadowed notice across its middle, then recycles the source and returns the
 * copy. The watermark string does not appear in the image: it serves as the cache key and sets the
 * width that the notice wraps to.
 */
package com.tallezo.smsstory_android.Picass_rounded_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.squareup.picasso.Transformation;

public class WatermarkTransformation implements Transformation {

    private static final int PADDING = 8;
    private String waterMark;
    private Context context;

    public WatermarkTransformation(String watermark, Context context) {
        this.waterMark = watermark;
        this.context = context;
    }

    @Override
    public String key() {
        // Picasso caches transformed images by this key, so two instances with the same watermark
        // string share cached results.
        return waterMark;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        // Canvas needs a mutable bitmap, hence the copy; the source is recycled below because a
        // new bitmap is returned in its place.
        Bitmap result = Bitmap.createBitmap(source).copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(result);
        float scale = context.getResources().getDisplayMetrics().density;

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Scales with screen density, for example 16 × 2.0 = 32 pixels on a density-2 screen.
        final float textsize = 16 * scale;
        paint.setTextSize(textsize);
        paint.setAntiAlias(true);

        Rect bounds = new Rect();
        int measureTextWidth = (int) paint.measureText(waterMark);
        paint.getTextBounds(waterMark, 0, waterMark.length(), bounds);
        // Half the watermark's measured width becomes the wrap width of the notice; a watermark
        // measuring 200 px gives a 100 px box, so the notice wraps over several lines.
        final int xPos = measureTextWidth / 2;
        final int yPos = (source.getHeight() - (source.getHeight() / 2));

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textsize);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(false);
        textPaint.setShadowLayer(2f, 0f, 0f, Color.BLACK);

        StaticLayout staticLayout = new StaticLayout("watch rewarded video ads too see content", textPaint, xPos, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);

        // For a 400 px high source, yPos is 400 - 200 = 200, so the top lands at 200 - 50 = 150;
        // horizontally the box starts xPos/2 left of centre.
        canvas.translate(canvas.getWidth() / 2 - xPos / 2, canvas.getHeight() / 2 - yPos / 4);
        staticLayout.draw(canvas);

        source.recycle();

        return result;
    }

}
