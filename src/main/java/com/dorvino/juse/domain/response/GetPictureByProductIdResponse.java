/*
 * Response that lists image URLs for one product.
 */
package com.dorvino.juse.domain.response;

import java.util.List;

public class GetPictureByProductIdResponse extends Response {

	private static final long serialVersionUID = 1L;

	public List<String> imageUrlList;
}
