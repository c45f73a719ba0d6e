/*
 * Process-wide singleton that holds the context given on its first init.
 */
package com.app.strim.valuequest.service;

import android.content.Context;

/**
 * Single application-wide instance, created by Apps.onCreate.
 */
public class ReceiverManager {

    /**
     * Set once by init and never cleared afterwards.
     */
    private static ReceiverManager instance;

    private final Context context;

    private ReceiverManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call and returns it; later calls keep the first context.
     */
    public static synchronized ReceiverManager init(Context context) {
        // init is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new ReceiverManager(context);
        }
        return instance;
    }
}
