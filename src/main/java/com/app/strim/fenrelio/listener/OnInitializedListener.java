/*
 * No-argument initialization callback, typed as a manager interface.
 */
package com.app.strim.fenrelio.listener;

public interface OnInitializedListener extends BaseManagerInterface {
    void onInitialized();
}
