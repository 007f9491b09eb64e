/*
 * Generic response that carries a single info string.
 */
package com.dorvino.juse.domain.response;

public class OtherResponse extends Response {

	private static final long serialVersionUID = 1L;

	public String info;
}
