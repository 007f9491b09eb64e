/*
 * Login response holding a success flag, user id, nickname, member level, discount and fee, plus
 * the member's coupons, which compare by card.
 */
package com.dorvino.juse.domain.response;

import com.dorvino.juse.domain.Coupon;

import java.util.List;

public class LoginResponse extends Response {

	private static final long serialVersionUID = 1L;

	public boolean isSuccess;
	public String uid;
	public String data;
	public String nickName;
	public int memberLevel; //会员等级
	public String levelName; //会员等级名称
	public double memberDiscount; //会员折扣
	public double memberMoney; //会员费用
	
	public List<Coupon> memberCoupon;

}
