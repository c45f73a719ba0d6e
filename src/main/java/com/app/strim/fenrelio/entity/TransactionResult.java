/*
 * Jackson result wrapper; unknown JSON keys are ignored, all three fields belong to the Public
 * view, and untyped data binds to maps and lists.
 */
package com.app.strim.fenrelio.entity;

import com.app.strim.fenrelio.util.Views;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonView;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionResult {

    @JsonView(Views.Public.class)
    public Boolean success;

    @JsonView(Views.Public.class)
    public String message;

    @JsonView(Views.Public.class)
    public Object data;
}
