package com.dradevik.entity;

import java.io.Serializable;

/**
 * 支付宝支付相关数据
 * 
 */
public class Pay_Data implements Serializable {

	public String partner;// 合作商户id
	public String seller;// 商户邮箱

	public String out_trade_no;// 商户订单号
	public String subject;// 商品名称
	public String body;// 商品描述
	/**
	 * Price stays text, so no floating-point conversion changes its digits.
	 */
	public String total_fee;// 价格
	public String notify_url;// 服务器异步通知页面路径
	public String sign;// 签名
}
