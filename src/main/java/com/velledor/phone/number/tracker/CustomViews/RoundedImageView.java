/*
 * Clips an image view's drawing to a circle centred in the view whose radius is half its shorter
 * side, so a square photo shows as a round avatar.
 */
package com.velledor.phone.number.tracker.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that draws its image clipped to the largest circle that fits the view.
 */
public class RoundedImageView extends AppCompatImageView {
    private final Path clipPath = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The path is rebuilt on every draw so a change of size is always followed. For example, a
        // 200x100 view gets a circle of radius 50 at (100, 50).
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Saving and restoring around super.onDraw limits the clip to the image, leaving the
        // canvas as it was for anything drawn after.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
