/*
 * Holds app-wide constants: flags for list item types, the service-type names that JsonUtil.parse
 * compares against to choose a parser, a shared timestamp format and the image cache directory
 * name.
 */
package com.dorvino.juse.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 全局变量
 */
public class Globals {

	// 列表 item 类型
	public static final int LIST_FLAG_RECOMMENDS_GALLERY = 0;
	public static final int LIST_FLAG_CATEGORY = 1;

	// 接口名与 JsonUtil 对应
	public static final String SERVICE_TYPE_LOGIN = "login";
	/**
	 * Each name is matched with equals in JsonUtil.parse. help and about share one branch there,
	 * as do category and category2.
	 */
	public static final String SERVICE_TYPE_HELP = "help";
	public static final String SERVICE_TYPE_ABOUT = "about";
	public static final String SERVICE_TYPE_REGISTER = "register";
	public static final String SERVICE_TYPE_RECOMMENDS = "recommends";
	public static final String SERVICE_TYPE_CATEGORY = "category";
    public static final String SERVICE_TYPE_CATEGORY2 = "category2";
	/**
	 * getProductsByCategory, getProductsByBrand and getSales are all parsed into the same paged
	 * product list.
	 */
	public static final String SERVICE_TYPE_GET_PRODUCTS_BY_CATEGORY = "getProductsByCategory";
	public static final String SERVICE_TYPE_GET_PRODUCT_BY_BRAND = "getProductsByBrand";
	public static final String SERVICE_TYPE_GET_PICTURE_BY_PRODUCT_ID = "getPictureByProductId";
	public static final String SERVICE_TYPE_PRODUCT = "product";
	public static final String SERVICE_TYPE_PRODUCT_DETAIL = "productDetail";
	/**
	 * These four ACCESS_DB names have no branch in JsonUtil.parse, so parsing with any of them
	 * returns null.
	 */
	public static final String SERVICE_TYPE_ACCESS_DB_ADD_SHOPCART = "addShopcart";
    public static final String SERVICE_TYPE_ACCESS_DB_DELETE_SHOPCART= "deleteShopcart";
    public static final String SERVICE_TYPE_ACCESS_DB_UPDATE_SHOPCART = "updateShopcart";
    public static final String SERVICE_TYPE_ACCESS_DB_GET_SHOPCART = "getAllShopcart";
	public static final String SERVICE_TYPE_SHOPCART_SYNC = "shopcartSync";
	public static final String SERVICE_TYPE_GET_BRAND = "getBrand";
	public static final String SERVICE_TYPE_ORDER_LIST = "orderList";
	public static final String SERVICE_TYPE_ORDER_DETAIL = "orderDetail";
	public static final String SERVICE_TYPE_SHOPCART_FAVOR = "shopcartFavor";
	public static final String SERVICE_TYPE_SUBMIT_ORDER = "submitOrder";
	public static final String SERVICE_TYPE_GET_REG_STRING = "getRegString";
	public static final String SERVICE_TYPE_GET_SALES = "getSales";

	/**
	 * The pattern runs from year to milliseconds, with a dot before three millisecond digits.
	 * Locale.CHINA fixes the locale used when formatting.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

	public static final String IMAGE_CACHE_DIR = "caches";
}
