/*
 * Gives an edit field the shared Lato face from LatoFonts on each of its three construction paths,
 * keeping the bold or italic style that its attributes set.
 */
package com.dalsanix.anywhereworks.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText drawn in the Lato face (assets/fonts/latoregular.ttf, latobold.ttf for bold text).
 */
public class LatoEditText extends AppCompatEditText {

    public LatoEditText(Context context) {
        super(context);
        applyFont(context);
    }

    public LatoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public LatoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // The layout editor's preview skips the asset font and shows the default face.
        if (isInEditMode()) {
            return;
        }
        // By now the attributes have set getTypeface, so a bold field gets latobold.ttf.
        setTypeface(LatoFonts.forStyle(context, getTypeface()));
    }
}
