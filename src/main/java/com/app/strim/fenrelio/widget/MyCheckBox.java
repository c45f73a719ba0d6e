/*
 * A check box drawn in a light font loaded from the app's assets, set by each constructor after
 * the superclass has built the view. The setTypeface override only forwards to the superclass, so
 * bold or italic styles get no other faces.
 */
package com.app.strim.fenrelio.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class MyCheckBox extends AppCompatCheckBox {
    public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(context);
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context);
    }

    public MyCheckBox(Context context) {
        super(context);
        initFont(context);
    }

    /*
     * Set font from assets
     */
    private void initFont(Context context) {
        // In the layout editor preview the asset font is not loaded, and the default face stays.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            setTypeface(tf);
        }
    }

    /*
     * Setting default typeface
     */
    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
