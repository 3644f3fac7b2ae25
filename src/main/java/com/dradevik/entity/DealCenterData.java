/*
 * Holds checkout totals, a status code and a message, plus the orders grouped per shop.
 */
package com.dradevik.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 结算中心
 * 
 */
public class DealCenterData implements Serializable {

	public int total_quantity;// 商品数量
	public String total_price;// 商品总金额
	public String total_delivery_price;// 运费
	public int status;
	public String message;
	/**
	 * The list starts empty, so orders is not null unless something assigns null to it.
	 */
	public List<DealCenterItem> orders = new ArrayList<DealCenterItem>();

}
