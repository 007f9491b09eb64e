/*
 * Order submission response: a result string and a nested serializable Data holding the order code
 * and transaction total.
 */
package com.dorvino.juse.domain.response;

import java.io.Serializable;

public class SubmitOrderResponse extends Response {

	private static final long serialVersionUID = 1L;
	
	public String result;
	
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public String code;
		public double totalMoney;// 交易金额
	}
}
