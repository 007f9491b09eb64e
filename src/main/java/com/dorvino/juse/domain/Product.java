/*
 * Serializable product: its shop and market prices are strings, while price, num, discount and
 * present are ints.
 */
package com.dorvino.juse.domain;

import java.io.Serializable;

public class Product implements Serializable{
	private static final long serialVersionUID = 1L;
	public String pid;
	public String name;
	public String summary;
	public String company;
	public String imageUrl;
	public String shopPrice;
	public String marketPrice;
	public int price;
	public int num;
	public int discount;
	public int present;
}
