/*
 * Holds the cart items, the total price as a double, the item count, a status code and a message.
 */
package com.dradevik.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车
 * 
 */
public class ShopCarData implements Serializable {

	public List<ShopCarItem> data;
	public double total_price;// 商品总金额
	public int total_items;// 产品数量
	public int status;
	public String message;

}
