/*
 * Response that carries the recommended Product list.
 */
package com.dorvino.juse.domain.response;

import com.dorvino.juse.domain.Product;

import java.util.List;

public class RecommendsResponse extends Response {

	private static final long serialVersionUID = 1L;
	
	public List<Product> recommendsProductList;

}
