/*
 * Empty marker interface; OnErrorListener extends it and adds the only method.
 */
package com.app.strim.fenrelio.listener;

public interface BaseUIListener {
}
