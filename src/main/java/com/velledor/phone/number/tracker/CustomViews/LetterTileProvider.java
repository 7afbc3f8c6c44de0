/*
 * Makes square avatar bitmaps: a plain fill, a fill with centred letters, or a fill with a centred
 * icon. Letter and plain tiles take their fill from the colour list loaded once in the
 * constructor, chosen from the key's hash so a key keeps its colour. Icon tiles take the colour
 * from the caller. One Paint and one Rect are reused by every call; getLetterTile builds on
 * getDefaultTile and draws its text over it.
 */
package com.velledor.phone.number.tracker.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.velledor.phone.number.tracker.R;

/**
 * Draws coloured square tiles used as contact avatars. The colour of a tile comes from
 * R.array.letter_tile_colors, chosen by the hash of the key, so one key always gets one colour.
 */
public class LetterTileProvider {
    /**
     * Filled once in the constructor and never changed; it must hold at least one colour, since
     * pickColor takes the hash modulo its length.
     */
    private final int[] colors;
    /**
     * Shared by the letter and icon drawing; getLetterTile resets the text size on each call
     * before measuring, so one tile's size never carries into the next.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect textBounds = new Rect();

    public LetterTileProvider(Context context) {
        // The colours are copied out of the TypedArray into a plain int array so the TypedArray
        // can be released straight away; an entry that is not a colour becomes gray.
        TypedArray array = context.getResources().obtainTypedArray(R.array.letter_tile_colors);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, Color.GRAY);
        }
        // TypedArrays are pooled by the resources system and must be recycled after use; colors
        // keeps its own copy of the values.
        array.recycle();
        paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * A tile of the key's colour with the letters, upper-cased, drawn in white at its centre.
     */
    public Bitmap getLetterTile(String letters, String key, int width, int height) {
        Bitmap bitmap = getDefaultTile(key, width, height);
        Canvas canvas = new Canvas(bitmap);
        String text = letters.toUpperCase();
        // Two letters get a smaller size than one so both fit
        paint.setTextSize(Math.min(width, height) * (text.length() > 1 ? 0.4f : 0.5f));
        // Measures the real glyph box so the vertical centring below uses the letters' actual
        // height rather than the font's ascent and descent.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The baseline is placed at the tile centre minus the bounds' centre, which is negative
        // because glyph tops lie above the baseline. This puts the middle of the glyphs on the
        // tile centre, and with Align.CENTER the x is already their middle.
        canvas.drawText(text, width / 2f, height / 2f - textBounds.exactCenterY(), paint);
        return bitmap;
    }

    /**
     * A plain tile of the key's colour.
     */
    public Bitmap getDefaultTile(String key, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(pickColor(key));
        return bitmap;
    }

    /**
     * A tile of the given colour with the icon scaled to fit its centre half, keeping the icon's
     * proportions.
     */
    public Bitmap getIconTile(int width, int height, int color, Bitmap icon) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        float box = Math.min(width, height) / 2f;
        // The smaller ratio keeps both sides inside the box. For example, a 48x24 icon on a
        // 100x100 tile has box 50, scale min(1.04, 2.08) = 1.04, and is drawn 50x25.
        float scale = Math.min(box / icon.getWidth(), box / icon.getHeight());
        float w = icon.getWidth() * scale;
        float h = icon.getHeight() * scale;
        // Continuing the 48x24 example, the destination is (25, 37.5) to (75, 62.5), centred on
        // the tile; a null source rect draws the whole icon.
        RectF dst = new RectF((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f);
        new Canvas(bitmap).drawBitmap(icon, null, dst, paint);
        return bitmap;
    }

    private int pickColor(String key) {
        // The remainder lies in (-length, length) and abs brings it to [0, length). For example, a
        // hash of -7 with 5 colours gives -2, so colour 2. key must not be null.
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
