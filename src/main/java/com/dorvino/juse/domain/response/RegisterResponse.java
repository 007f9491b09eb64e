/*
 * Registration response holding a success flag and a data string.
 */
package com.dorvino.juse.domain.response;

public class RegisterResponse extends Response {

	private static final long serialVersionUID = 1L;
	
	public boolean isSuccess;
	public String data;

}
