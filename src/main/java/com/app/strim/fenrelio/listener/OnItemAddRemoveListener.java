/*
 * Paired callbacks that report an add or a remove with a view and position.
 */
package com.app.strim.fenrelio.listener;

import android.view.View;

public interface OnItemAddRemoveListener {
    public void onItemAdd(View view, int position);
    public void onItemRemove(View view, int position);
}
