/*
 * Serializable order summary whose fields, including the total, are all strings.
 */
package com.dorvino.juse.domain;

import java.io.Serializable;

public class Order implements Serializable{
	private static final long serialVersionUID = 1L;
	public String code;
	public String time;
	public String status;
	public String totalMoney;
}
