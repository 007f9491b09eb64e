/*
 * Response that carries a list of Brand records.
 */
package com.dorvino.juse.domain.response;

import com.dorvino.juse.domain.Brand;

import java.util.List;

public class GetBrandResponse extends Response {
	private static final long serialVersionUID = 1L;
	
	public List<Brand> brandList;
}
