/*
 * Holds an order submission result: status, message, the orders, pay_url, tn, pay_data and
 * trade_id.
 */
package com.dradevik.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 下单返回的实体类
 * 
 */
public class OrderResultData implements Serializable {
	public String message;
	public int status;
	public String pay_url;
	public List<Order> orders;

	public String tn;
	public Pay_Data pay_data;
	/**
	 * 微信支付订单号
	 */
	public String trade_id;

}
