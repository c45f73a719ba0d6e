/*
 * Empty serializable base type for response objects to extend.
 */
package com.app.strim.fenrelio.network;

import java.io.Serializable;

public class BaseResponse implements Serializable {

}
