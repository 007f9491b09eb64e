/*
 * Response that carries a list of Category records.
 */
package com.dorvino.juse.domain.response;

import com.dorvino.juse.domain.Category;

import java.util.List;

public class CategoryResponse extends Response {

	private static final long serialVersionUID = 1L;

	public List<Category> categoryList;

}
