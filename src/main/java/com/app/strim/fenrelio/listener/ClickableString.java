/*
 * Text span that forwards clicks to a View.OnClickListener and draws its text in a fixed colour
 * with no underline.
 */
package com.app.strim.fenrelio.listener;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;

public class ClickableString extends ClickableSpan {
    private OnClickListener mListener;
    private int textColor =  Color.BLACK;

    public ClickableString(OnClickListener aListener, int textColor) {
        mListener = aListener;
        this.textColor = textColor;
    }

    @Override
    public void onClick(View v) {
        // The listener runs first, then the widget is invalidated so the span redraws; a null
        // listener throws here.
        mListener.onClick(v);
        v.invalidate();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        ds.setColor(textColor);
    }

}
