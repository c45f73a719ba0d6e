/*
 * Wraps ArrayAdapter for a raw list and a caller-chosen text view layout, and leaves every item
 * enabled through the inherited isEnabled.
 */
package com.app.strim.fenrelio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter {
    public SpinnerAdapter(final Context context, final int tvResId,
                          final List objects) {
        super(context, tvResId, objects);
    }

    @Override
    public boolean isEnabled(final int position) {
        return super.isEnabled(position);
    }
}
