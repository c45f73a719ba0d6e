/*
 * A text view that draws in fonts loaded from the app's assets and can temporarily swap its text
 * for an animated loading label. setLoading(true) saves the current text and shows the label.
 * While loading is on, onDraw adds zero to four trailing dots, moving one step every 500 ms, and
 * calls invalidate so that it draws again. setLoading(false) restores the saved text.
 */
package com.app.strim.fenrelio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GitchTextView extends AppCompatTextView {

    private long currentLoadingAnimMilis = 0;
    private int currentLoadingAnimCount = 0;
    private String currentLoadingText = "";
    private String loadingText = "Loading", contentText;
    private boolean loading;
    private Paint paintLoadingText, paintLoadingBorder;

    public GitchTextView(Context context) {
        super(context);
        setupTypeFace(context);
    }

    public GitchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTypeFace(context);
    }

    public GitchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTypeFace(context);
    }

    private void setupTypeFace(Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Gitchgitch-eLK3.ttf");
        // getTypeface already holds the style the superclass constructor read from the attributes;
        // BOLD_ITALIC equals neither constant and keeps the regular face.
        if (getTypeface().getStyle() == Typeface.BOLD) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/gitchgitchbold_wrka.ttf");
        } else if (getTypeface().getStyle() == Typeface.ITALIC) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/GitchgitchItalic-Ez8e.ttf");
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
                // The dot count cycles 1, 2, 3, 4, 0; at count 3 a three-char array of '\0'
                // becomes "...", giving "Loading...".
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
            // Saving only on the first call keeps a repeated setLoading(true) from overwriting the
            // saved text with the label.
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
        // Null is ignored, and a new label shows only at the next 500 ms step, when the text is
        // rebuilt.
        if (loadingText != null)
            this.loadingText = loadingText;
    }
}
