/*
 * Submit callback that hands the implementer a list of string values.
 */
package com.app.strim.fenrelio.listener;

import java.util.List;

public interface DialogSubmitListener {
    public void onSubmit(List<String> value);
}
