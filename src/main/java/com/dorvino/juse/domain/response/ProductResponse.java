/*
 * Single product response; its prices are ints, unlike Product's string shopPrice and marketPrice.
 */
package com.dorvino.juse.domain.response;

public class ProductResponse extends Response {

	private static final long serialVersionUID = 1L;

	public String pid;
	public String telephone;
	public String goodsName;
	public int marketPrice;
	public int shopPrice;
	public String company;
	public String number;
	public String introduction;
	public String imageUrl;

}
