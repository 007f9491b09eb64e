/*
 * Order detail response; some money fields are strings and others doubles, so callers must handle
 * both. It lists the ordered products and adds address, payment, shipping and status fields.
 */
package com.dorvino.juse.domain.response;

import com.dorvino.juse.domain.Product;

import java.util.List;

public class OrderDetailResponse extends Response {

	private static final long serialVersionUID = 1L;

	public String address;
	public String telephone;
	public String username;
	public String payMode;
	public String postMode;
	public String remark;
	public double cardMoney;
	public double couponMoney;
	public String time;
	public String code;
	public String proMoney;
	public String shippingMoney;
	public double useMoney;
	public String status;
	public double totalMoney;
	public double freeMoney;
	public List<Product> productList;
}
