/*
 * Serializable brand record holding an id, name and picture.
 */
package com.dorvino.juse.domain;

import java.io.Serializable;

public class Brand implements Serializable {
	private static final long serialVersionUID = 1L;
	public String brandId;
	public String name;
	public String picture;
	
}
