/*
 * Empty marker interface; OnCloseListener, OnInitializedListener and OnLoadListener extend it.
 */
package com.app.strim.fenrelio.listener;

public interface BaseManagerInterface {
}
