/*
 * Click callback that also passes the TypeContent of the clicked item.
 */
package com.app.strim.fenrelio.listener;

import android.view.View;

import com.app.strim.fenrelio.helper.TypeContent;

public interface OnTransactionClickListener {
    public void onItemClick(View view, int position, TypeContent typeContent);
}
