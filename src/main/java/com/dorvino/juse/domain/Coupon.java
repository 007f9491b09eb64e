/*
 * Serializable coupon holding a card identifier, a time limit, an amount and a checked flag.
 */
package com.dorvino.juse.domain;

import java.io.Serializable;

/**
 * 优惠券
 * 
 */
public class Coupon implements Serializable {
	private static final long serialVersionUID = 1L;
	public String card;
	public String timeLimit;
	public double money;
	public boolean isChecked;

	/**
	 * Equality and hash use only card, so coupons with the same card but a different money or
	 * isChecked count as one in sets and maps; two null cards are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((card == null) ? 0 : card.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Coupon other = (Coupon) obj;
		if (card == null) {
			if (other.card != null)
				return false;
		} else if (!card.equals(other.card))
			return false;
		return true;
	}

}
