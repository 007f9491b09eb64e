/*
 * Abstract serializable base of the response classes, carrying a requestApi string.
 */
package com.dorvino.juse.domain.response;

import java.io.Serializable;

public abstract class Response implements Serializable {

	private static final long serialVersionUID = 1L;

	public String requestApi;

}
