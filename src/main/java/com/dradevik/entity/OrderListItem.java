package com.dradevik.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单列表
 * 
 */
public class OrderListItem implements Serializable {

	public String order_id; // 订单编号
	public String uid; // 用户id
	public String total_price; // 商品总价
	public String create_time; // 创建时间
	public String payment_time; // 支付时间
	public String payment_method; // 支付方式(0:支付宝,1:微信,2:货到付款)
	public String address_id; // 地址id
	public String content; // 订单备注
	public String reduce_price; // 满减
	public String coupon_price; // 优惠券
	public String shop_id; // 店铺号
	public String shop_short_name; // 店铺短名称
	public String delivery_time; // 配送时间
	public String status; // 订单状态
	public String delivery_price; // 配送费

	// 订单详细界面显示的商品列表
	public ArrayList<OrderGoodListItem> goodListItem;
	// 订单详细界面显示的地址数据
	public AddressItem addressItem;

}
