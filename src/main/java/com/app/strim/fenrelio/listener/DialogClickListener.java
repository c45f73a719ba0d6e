/*
 * Click callback that receives the clicked view together with its dialog.
 */
package com.app.strim.fenrelio.listener;

import android.app.Dialog;
import android.view.View;

public interface DialogClickListener {
    public void onClick(Dialog dialog, View v);
}
