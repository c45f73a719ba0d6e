package com.app.strim.fenrelio.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of a failed API call, read by APIService.parseError. Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {
}
