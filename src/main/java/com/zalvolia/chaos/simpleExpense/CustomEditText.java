package com.zalvolia.chaos.simpleExpense;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that hands every change of its text on to one listener.
 */
public class CustomEditText extends EditText {

    public interface OnTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private OnTextChangedListener mListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The constructor already sets the text, before any listener is registered.
        if (mListener != null) {
            mListener.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }
}
