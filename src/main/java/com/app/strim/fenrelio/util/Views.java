/*
 * Empty marker classes that name Jackson serialization views and carry no members.
 */
package com.app.strim.fenrelio.util;

/**
 * Jackson @JsonView classes.
 */
public class Views {

    public static class Public {
    }
}
