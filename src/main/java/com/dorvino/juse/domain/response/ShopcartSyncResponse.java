/*
 * Response that returns ShopcartItem rows, the same type that ShopcartDao stores.
 */
package com.dorvino.juse.domain.response;

import com.dorvino.juse.domain.ShopcartItem;

import java.util.List;

public class ShopcartSyncResponse extends Response {

	private static final long serialVersionUID = 1L;
	
	public List<ShopcartItem> productList;

}
