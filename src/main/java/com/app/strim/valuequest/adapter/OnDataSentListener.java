/*
 * Callback that hands an untyped payload to its implementer, which must cast it.
 */
package com.app.strim.valuequest.adapter;

public interface OnDataSentListener {
    void onDataSent(Object data);
}
