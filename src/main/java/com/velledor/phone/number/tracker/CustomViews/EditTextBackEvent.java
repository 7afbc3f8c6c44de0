/*
 * An edit text that calls an optional listener with its current text when the back key is released
 * while the keyboard is up. It then lets the normal handling go on, so the keyboard still closes.
 */
package com.velledor.phone.number.tracker.CustomViews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An EditText that reports the back key pressed while the keyboard is up.
 */
public class EditTextBackEvent extends AppCompatEditText {

    public interface OnImeBackListener {
        void onImeBack(EditTextBackEvent view, String text);
    }

    private OnImeBackListener imeBackListener;

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEditTextImeBackListener(OnImeBackListener listener) {
        imeBackListener = listener;
    }

    /**
     * The back key reaches the view here before the keyboard consumes it to close itself.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one press gives one call, not two.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (imeBackListener != null)
                imeBackListener.onImeBack(this, getText().toString());
        }
        // super's result is returned unchanged, so the listener cannot consume the key.
        return super.onKeyPreIme(keyCode, event);
    }
}
