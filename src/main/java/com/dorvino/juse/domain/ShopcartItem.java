/*
 * Serializable cart row that ShopcartDao maps to the table product; id is a boxed Integer, so it
 * stays null until save assigns one.
 */
package com.dorvino.juse.domain;

import java.io.Serializable;

public class ShopcartItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public Integer id;

	public String pid;

	public String name;

	public int price;

	public int mprice;

	public int num;

	public int discount;

	public int present;
	
	public String imageUrl;
	
	

}
