package com.dradevik.entity;

import java.io.Serializable;

public class OrderGoodListItem implements Serializable {
	public String id; // 订单商品流水号
	public String order_id; // 订单id
	public String product_id; // 商品id
	/**
	 * Quantity and price are strings; "2" and "9.90" must be parsed first, giving 19.8.
	 */
	public String quantity; // 商品数量
	public String price; // 商品当前单价
	public String product_short_name; // 商品名称
	public String image; // 商品首图
	public String is_commented; // 商品标记，用来说明该件商品是否被评论。通过它的值，订单状态显示为待评价或已完成。
	public String shop_id; // 店铺号
	public String shop_short_name; // 店铺名
}
