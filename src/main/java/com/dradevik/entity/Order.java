/*
 * Holds one order's id and its total price, the price kept as text.
 */
package com.dradevik.entity;

import java.io.Serializable;

/**
 * 订单列表
 * 
 */
public class Order implements Serializable{
	public String order_id;
	public String total_price;

}
