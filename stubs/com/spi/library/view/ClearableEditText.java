// Stand-in for the other app version's UI library text field with a clear button: a plain EditText
// (the app only reads its text and never uses the clear button).
package com.spi.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field, inflated from layouts.
 */
public class ClearableEditText extends EditText {
    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
