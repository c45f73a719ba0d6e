/*
 * No-argument load callback, typed as a manager interface.
 */
package com.app.strim.fenrelio.listener;

public interface OnLoadListener extends BaseManagerInterface {
    void onLoad();
}
