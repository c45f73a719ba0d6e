/*
 * A text view drawn in asset fonts, with a light face by default and separate bold and italic
 * faces, that can swap its text for an animated loading label. setLoading(true) saves the current
 * text. onDraw then rebuilds the label with zero to four dots every 500 ms and invalidates to keep
 * drawing. setLoading(false) restores the saved text.
 */
package com.app.strim.fenrelio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RobotoTextView extends AppCompatTextView {

    private long currentLoadingAnimMilis = 0;
    private int currentLoadingAnimCount = 0;
    private String currentLoadingText = "";
    private String loadingText = "Loading", contentText;
    private boolean loading;
    private Paint paintLoadingText, paintLoadingBorder;

    public RobotoTextView(Context context) {
        super(context);
        setupTypeFace(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTypeFace(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTypeFace(context);
    }

    private void setupTypeFace(Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        // BOLD_ITALIC equals neither constant, so it keeps the light face.
        if (getTypeface().getStyle() == Typeface.BOLD) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        } else if (getTypeface().getStyle() == Typeface.ITALIC) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
        }
        setTypeface(tf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading) {
            // The timestamp starts at 0, so the first loading frame advances at once.
            if (System.currentTimeMillis() - currentLoadingAnimMilis > 500) {
                currentLoadingAnimMilis = System.currentTimeMillis();
                currentLoadingAnimCount++;
                if (currentLoadingAnimCount > 4) {
                    currentLoadingAnimCount = 0;
                }
                // The dot count cycles 1, 2, 3, 4, 0; at count 2 a two-char array of '\0' becomes
                // "..", giving "Loading..".
                currentLoadingText = loadingText + new String(new char[currentLoadingAnimCount]).replace("\0", ".");

            }

            // Setting the text and invalidating on every draw keeps frames coming between steps,
            // so the animation runs without a timer.
            setText(currentLoadingText);
            invalidate();
        }
    }

    public void setLoading(boolean loading) {
        if (loading) {
            // Saving only on the first call keeps a repeated setLoading(true) from saving the
            // label in place of the real text.
            if (!this.loading) {
                contentText = getText().toString();
                setText(loadingText);
            }
        } else {
            setText(contentText);
        }
        this.loading = loading;
    }

    public void setLoadingText(String loadingText) {
        // Null is ignored, and a new label shows only at the next 500 ms step.
        if (loadingText != null)
            this.loadingText = loadingText;
    }
}
