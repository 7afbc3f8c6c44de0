/*
 * A vertical strip of letter views that turns touches into scrolls of an attached RecyclerView.
 * The constructor builds the letters, but attach must be called before touches do anything, and
 * the adapter must implement SectionTitleProvider. Each touch or drag finds the letter under the
 * finger, then searches the adapter's section titles from the top for the first match.
 */
package com.velledor.phone.number.tracker.CustomViews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.velledor.phone.number.tracker.R;

/**
 * The A-Z index bar beside the contact list. Touching or sliding over a letter scrolls the
 * attached list to the first row whose section title (the adapter's SectionTitleProvider) starts
 * with that letter; a letter without rows leaves the list where it is.
 */
public class IndexLayoutManager extends LinearLayout {
    /**
     * Null until attach is called; scrollToLetter does nothing while it is null.
     */
    private RecyclerView recyclerView;
    private boolean scrollToTop;

    public IndexLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addLetters();
    }

    private void addLetters() {
        setOrientation(VERTICAL);
        for (char c = 'A'; c <= 'Z'; c++) {
            TextView letter = new TextView(getContext());
            letter.setText(String.valueOf(c));
            letter.setGravity(Gravity.CENTER);
            letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            letter.setTextColor(getResources().getColor(R.color.colorPrimary));
            // Zero height with weight 1 splits the bar's height evenly, so each of the 26 letters
            // covers one twenty-sixth of it.
            addView(letter, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    /**
     * Ties the bar to the list. With scrollToTop the first row of the touched letter is put at
     * the top of the list; otherwise the list only scrolls as far as needed to show it.
     */
    public void attach(RecyclerView recyclerView, boolean scrollToTop) {
        this.recyclerView = recyclerView;
        this.scrollToTop = scrollToTop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Returning true on ACTION_DOWN claims the gesture, so the MOVE events of a drag keep
        // arriving here.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            TextView letter = letterAt(event.getY());
            if (letter != null)
                scrollToLetter(letter.getText().toString());
            return true;
        }
        // UP is consumed as well, and any other action goes to the default handling.
        return action == MotionEvent.ACTION_UP || super.onTouchEvent(event);
    }

    private TextView letterAt(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            // The event's y is relative to this view, the same frame as the children's top and
            // bottom. A touch in padding or below the last letter finds no letter.
            if (y >= getChildAt(i).getTop() && y < getChildAt(i).getBottom())
                return (TextView) getChildAt(i);
        }
        return null;
    }

    private void scrollToLetter(String letter) {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof SectionTitleProvider))
            return;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        SectionTitleProvider sections = (SectionTitleProvider) adapter;
        // A linear scan from position 0 finds the first row for the letter, costing one title
        // lookup per row up to the match.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            String title = sections.getSectionTitle(i);
            // Titles are upper-cased before the test, so "bob" matches B. A title starting with a
            // digit or symbol matches no letter.
            if (title != null && title.toUpperCase().startsWith(letter)) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (scrollToTop && layoutManager instanceof LinearLayoutManager)
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(i, 0);
                else
                    recyclerView.scrollToPosition(i);
                return;
            }
        }
    }
}
