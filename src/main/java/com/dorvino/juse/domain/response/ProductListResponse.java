/*
 * Paged product list response with record and page counts. PAGESIZE is fixed at 20, and parent
 * holds any serializable object tied to the page.
 */
package com.dorvino.juse.domain.response;

import com.dorvino.juse.domain.Product;

import java.io.Serializable;
import java.util.List;

public class ProductListResponse extends Response{

	private static final long serialVersionUID = 1L;

	public static final int PAGESIZE =20;
	
	public List<Product> productList;

	public int recordcount;

	public int pageIndex;

	public int pageCount;
	
	public Serializable parent;
	
}
