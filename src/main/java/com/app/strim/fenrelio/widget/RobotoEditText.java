/*
 * An edit text that replaces its typeface with an asset font matching the style the layout set.
 * Bold and italic each get their own face, and any other style gets the regular one.
 */
package com.app.strim.fenrelio.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class RobotoEditText extends AppCompatEditText {
    public RobotoEditText(Context context) {
        super(context);
        setupTypeFace(context);
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTypeFace(context);
    }

    public RobotoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTypeFace(context);
    }

    private void setupTypeFace(Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        // The style comes from the attributes the superclass constructor applied; BOLD_ITALIC
        // equals neither constant and falls back to regular.
        if (getTypeface().getStyle() == Typeface.BOLD) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        } else if (getTypeface().getStyle() == Typeface.ITALIC) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
        }
        setTypeface(tf);
    }
}
