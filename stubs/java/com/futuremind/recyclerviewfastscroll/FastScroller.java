/*
 * Small replacement of the com.futuremind.recyclerviewfastscroll view of this name (the library
 * is not served here), written from its callers (ContactsFragment): only what they use.
 */
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scroll handle beside a RecyclerView. The handle follows the list's scroll position; dragging
 * it scrolls the list to the same share of its items, and while dragging a bubble beside the
 * handle shows the adapter's section title (when the adapter is a SectionTitleProvider).
 * Touches away from the handle are left to the views below.
 */
public class FastScroller extends LinearLayout {

    private final TextView bubble;
    private final View handle;
    private final GradientDrawable bubbleBackground = new GradientDrawable();
    private final GradientDrawable handleBackground = new GradientDrawable();
    private final float density;
    private RecyclerView recyclerView;
    private boolean dragging;

    /**
     * Only View attributes reach super; unlike the library, which reads its fastscroll__ bubble
     * colour, handle colour and bubble text appearance attributes from XML, this stub takes those
     * only from the setters below.
     */
    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        bubbleBackground.setCornerRadius(24 * density);
        bubbleBackground.setColor(Color.GRAY);
        bubble = new TextView(context);
        ViewCompat.setBackground(bubble, bubbleBackground);
        bubble.setGravity(Gravity.CENTER);
        bubble.setMinWidth((int) (48 * density));
        bubble.setMinHeight((int) (48 * density));
        bubble.setVisibility(INVISIBLE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        handleBackground.setCornerRadius(4 * density);
        handleBackground.setColor(Color.GRAY);
        handle = new View(context);
        ViewCompat.setBackground(handle, handleBackground);
        LayoutParams handleParams = new LayoutParams((int) (8 * density), (int) (48 * density));
        handleParams.leftMargin = (int) (8 * density);
        addView(handle, handleParams);
    }

    /** Follows this list's scrolling and scrolls it when the handle is dragged. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!dragging) {
                    int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                    placeHandle(range > 0 ? (float) rv.computeVerticalScrollOffset() / range : 0f);
                }
            }
        });
    }

    public void setBubbleColor(int color) {
        bubbleBackground.setColor(color);
    }

    public void setHandleColor(int color) {
        handleBackground.setColor(color);
    }

    public void setBubbleTextAppearance(int textAppearance) {
        TextViewCompat.setTextAppearance(bubble, textAppearance);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle (with a little room to its left) starts a drag.
                boolean onHandle = event.getX() >= handle.getX() - 16 * density
                        && event.getY() >= handle.getY() && event.getY() <= handle.getY() + handle.getHeight();
                if (recyclerView == null || !onHandle) {
                    return false;
                }
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                bubble.setVisibility(VISIBLE);
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragTo(event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return dragging;
        }
    }

    /** Puts the handle's middle at y and scrolls the list to the same share of its items. */
    private void dragTo(float y) {
        float share = (y - handle.getHeight() / 2f) / (getHeight() - handle.getHeight());
        share = Math.max(0f, Math.min(1f, share));
        placeHandle(share);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int position = Math.round(share * (count - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (adapter instanceof SectionTitleProvider) {
            bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(position));
        }
    }

    /** Moves the handle, and the bubble beside it, to a share (0 top, 1 bottom) of the height. */
    private void placeHandle(float share) {
        float handleY = share * (getHeight() - handle.getHeight());
        handle.setY(handleY);
        float bubbleY = handleY + handle.getHeight() / 2f - bubble.getHeight() / 2f;
        bubble.setY(Math.max(0f, Math.min(getHeight() - bubble.getHeight(), bubbleY)));
    }
}
