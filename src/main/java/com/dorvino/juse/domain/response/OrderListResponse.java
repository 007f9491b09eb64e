/*
 * Response that carries a list of Order summaries.
 */
package com.dorvino.juse.domain.response;

import com.dorvino.juse.domain.Order;

import java.util.List;

public class OrderListResponse extends Response {

	private static final long serialVersionUID = 1L;

	public List<Order> orderList;
	
}
