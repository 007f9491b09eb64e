/*
 * Cart pricing response holding a success flag, goods total, card and coupon amounts, total
 * discount, member discount and reduction, shipping, and amount payable.
 */
package com.dorvino.juse.domain.response;

public class ShopcartFavorResponse extends Response {

	private static final long serialVersionUID = 1L;
	
	public boolean isSuccess;
	public String data;
	public double cardMoney;//优惠卡费用
	public double couponMoney;//优惠券费用
	public double freeMoney;//减免费用合计
	public double shippingMoney;//运费
	public double totalMoney;//应付款
	public double useMoney;//商品费用合计
	public double memberDiscount; //会员折扣
	public double memberFree; //会员减免额
}
