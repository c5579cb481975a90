/*
 * Text view that reads a customFont attribute from XML and applies the matching font from the
 * app's assets. Construction fails when the attribute is missing or names no FontStyle.
 */
package com.tallador.activities.widget.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import c.b.p.v0;

import java.util.Locale;

public class Text extends v0
{
    public enum FontStyle
    {
        REGULAR("fonts/Regular.ttf"),
        BOLD("fonts/Bold.ttf"),
        LIGHT("fonts/Light.ttf"),
        MEDIUM("fonts/Medium.ttf");

        public final String fontPath;

        FontStyle(String fontPath)
        {
            this.fontPath = fontPath;
        }
    }

    public Text(Context context, AttributeSet attrs)
    {
        super(context, attrs, android.R.attr.textViewStyle);
        // Layout editor previews skip font loading and keep the default typeface.
        if (isInEditMode())
        {
            return;
        }
        final String XMLNS = "http://schemas.android.com/apk/res-auto";
        final String CUSTOM_FONT_STYLE = "customFont";
        final String customFont = attrs.getAttributeValue(XMLNS, CUSTOM_FONT_STYLE);
        if (customFont != null)
        {
            // Upper-casing with Locale.US turns "light" into LIGHT even on a Turkish locale; any
            // other name makes valueOf throw IllegalArgumentException.
            final FontStyle fontStyle = FontStyle.valueOf(customFont.toUpperCase(Locale.US));
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontStyle.fontPath);
            setTypeface(typeface);
        }
        else
        {
            throw new IllegalArgumentException("You must provide \"customFont\" for your text view");
        }
    }
}
