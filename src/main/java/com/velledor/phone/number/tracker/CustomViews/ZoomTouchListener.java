/*
 * Moves, scales and rotates the view it is attached to from raw touch events. A single pointer
 * translates the view by how far it moved. Two or more pointers drive a pinch from the first two:
 * scale and rotation are computed against the values captured when the pinch began, and
 * translation follows the pair's midpoint. Whenever a pointer goes down or up, startDrag or
 * startPinch re-captures the reference points from the pointers that remain, so the view does not
 * jump. All positions pass through inParent first.
 */
package com.velledor.phone.number.tracker.CustomViews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that lets one finger drag the view and two fingers pinch it between
 * minimumScale and maximumScale (and turn it when rotateEnabled). Finger positions are taken in
 * the parent's coordinates, so moving the view does not feed back into the gesture.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    /**
     * Public and read on every move, so changing them takes effect in the middle of a gesture.
     */
    public boolean rotateEnabled = true;
    public float minimumScale = 0.5f;
    public float maximumScale = 10.0f;

    /**
     * The last position used for translation, in parent coordinates. It is a single finger during
     * a drag and the two fingers' midpoint during a pinch; moves apply only the change from it.
     */
    private float lastX, lastY;
    /**
     * Captured by startPinch. Every pinch move compares against these, so scale and rotation are
     * absolute for the gesture and small errors do not add up from event to event.
     */
    private float startSpan, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(view, event, -1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger keeps the pinch that is
                // already running.
                if (event.getPointerCount() == 2)
                    startPinch(view, event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // POINTER_UP still counts the finger being lifted. More than two means at least
                // two stay, so the pinch restarts with them; otherwise one finger remains and a
                // drag restarts from it.
                if (event.getPointerCount() > 2)
                    startPinch(view, event, event.getActionIndex());
                else
                    startDrag(view, event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2)
                    pinch(view, event);
                else
                    drag(view, event);
                break;
        }
        // Consuming every event keeps the following MOVE and UP events of the gesture coming to
        // this listener.
        return true;
    }

    /** Starts a drag with the first pointer that is not the one being lifted. */
    private void startDrag(View view, MotionEvent event, int liftedIndex) {
        // Uses pointer 0 unless it is the one going up, in which case pointer 1 is the finger that
        // remains. A plain DOWN passes -1 and gets pointer 0.
        float[] p = inParent(view, event, liftedIndex == 0 ? 1 : 0);
        lastX = p[0];
        lastY = p[1];
    }

    private void drag(View view, MotionEvent event) {
        float[] p = inParent(view, event, 0);
        view.setTranslationX(view.getTranslationX() + p[0] - lastX);
        view.setTranslationY(view.getTranslationY() + p[1] - lastY);
        lastX = p[0];
        lastY = p[1];
    }

    /** Starts a pinch with the first two pointers that are not the one being lifted. */
    private void startPinch(View view, MotionEvent event, int liftedIndex) {
        int first = liftedIndex == 0 ? 1 : 0;
        // Skips the lifted index: lifted -1 or 2 gives pointers 0 and 1, lifted 0 gives 1 and 2,
        // lifted 1 gives 0 and 2.
        int second = (liftedIndex == first + 1) ? first + 2 : first + 1;
        float[] a = inParent(view, event, first);
        float[] b = inParent(view, event, second);
        startSpan = span(a, b);
        startAngle = angle(a, b);
        // Only scaleX is read, since pinch always sets X and Y scale together.
        startScale = view.getScaleX();
        startRotation = view.getRotation();
        lastX = (a[0] + b[0]) / 2f;
        lastY = (a[1] + b[1]) / 2f;
    }

    private void pinch(View view, MotionEvent event) {
        float[] a = inParent(view, event, 0);
        float[] b = inParent(view, event, 1);
        // A zero starting span (both fingers on one point) would divide by zero, so scale is left
        // alone for that pinch.
        if (startSpan > 0) {
            // For example, a start span of 100 px now 250 px with startScale 1 gives 2.5; a result
            // past the limits is clamped to 0.5–10 by default.
            float scale = startScale * span(a, b) / startSpan;
            scale = Math.max(minimumScale, Math.min(maximumScale, scale));
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        if (rotateEnabled)
            view.setRotation(startRotation + angle(a, b) - startAngle);
        // The midpoint of the two fingers moves the view like a drag
        float midX = (a[0] + b[0]) / 2f;
        float midY = (a[1] + b[1]) / 2f;
        view.setTranslationX(view.getTranslationX() + midX - lastX);
        view.setTranslationY(view.getTranslationY() + midY - lastY);
        lastX = midX;
        lastY = midY;
    }

    /** The pointer's position in the parent's coordinates. */
    private static float[] inParent(View view, MotionEvent event, int index) {
        float[] p = {event.getX(index), event.getY(index)};
        // Event positions are in the view's own, possibly scaled and rotated, space. Mapping them
        // through the view's matrix and adding its left and top gives parent coordinates, which
        // stay fixed while the view itself moves under the finger.
        view.getMatrix().mapPoints(p);
        p[0] += view.getLeft();
        p[1] += view.getTop();
        return p;
    }

    private static float span(float[] a, float[] b) {
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private static float angle(float[] a, float[] b) {
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}
