/*
 * A button whose constructors each load a regular-weight font from the app's assets and set it as
 * the typeface. This replaces whatever the layout attributes chose, and bold or italic styles get
 * no other faces.
 */
package com.app.strim.fenrelio.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class RobotoButton extends AppCompatButton
{
    public RobotoButton(Context context)
    {
        super(context);
        setupTypeFace(context);
    }

    public RobotoButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupTypeFace(context);
    }

    public RobotoButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupTypeFace(context);
    }

    private void setupTypeFace(Context context)
    {
        // A new Typeface is built from the asset on every construction.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        setTypeface(tf);
    }
}
