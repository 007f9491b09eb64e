/*
 * Serializable category; detail defaults to a fixed caption unless it is overwritten.
 */
package com.dorvino.juse.domain;

import java.io.Serializable;

/**
 * 分类
 * 
 */
public class Category implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String logo;
	public String detail="口碑商品推荐";
}
