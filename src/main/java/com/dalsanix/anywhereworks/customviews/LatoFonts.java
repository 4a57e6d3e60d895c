package com.dalsanix.anywhereworks.customviews;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Locale;

/**
 * Loads the Lato faces shipped in assets/fonts once and hands them to the Lato views. A bold
 * text style (android:textStyle="bold") takes latobold.ttf, anything else latoregular.ttf.
 */
final class LatoFonts {

    private static final HashMap<String, Typeface> CACHE = new HashMap<>();

    private LatoFonts() {
    }

    static Typeface forStyle(Context context, Typeface current) {
        boolean bold = current != null && current.isBold();
        String file = bold ? "latobold.ttf" : "latoregular.ttf";
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(file);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", file));
                } catch (RuntimeException e) {
                    // A missing asset leaves the view on the system face.
                    return current;
                }
                CACHE.put(file, typeface);
            }
            if (current != null && current.isItalic()) {
                return Typeface.create(typeface, bold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
            }
            return typeface;
        }
    }
}
