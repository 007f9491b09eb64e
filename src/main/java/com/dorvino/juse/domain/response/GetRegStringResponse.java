/*
 * Response that carries a single content string.
 */
package com.dorvino.juse.domain.response;

public class GetRegStringResponse extends Response {

	private static final long serialVersionUID = 1L;

	public String content;
}
