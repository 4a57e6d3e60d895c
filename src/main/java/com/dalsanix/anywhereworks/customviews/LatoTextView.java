/*
 * Gives a text label the cached Lato face from LatoFonts, whichever constructor inflates it, with
 * bold and italic kept as its attributes set them.
 */
package com.dalsanix.anywhereworks.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn in the Lato face (assets/fonts/latoregular.ttf, latobold.ttf for bold text).
 */
public class LatoTextView extends AppCompatTextView {

    public LatoTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public LatoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public LatoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // The layout editor's preview keeps the default face instead of loading the asset.
        if (isInEditMode()) {
            return;
        }
        // The attributes' text style has already been applied to getTypeface, which decides
        // between the regular and bold files.
        setTypeface(LatoFonts.forStyle(context, getTypeface()));
    }
}
