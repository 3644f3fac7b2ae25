package com.dradevik.entity;

import java.io.Serializable;

public class ShopCarItem implements Serializable {
	public String image;// 产品图片
	public String price;// 产品单价
	public String product_id; // 产品id
	public String product_short_name;// 产品名
	public String quantity; // 产品数量
	public String shop_id; // 店铺id
	public String shop_short_name;// 店铺名
	public String tel;
	/**
	 * Text, unlike the double total in ShopCarData; parse it before summing items.
	 */
	public String total_price;// 产品总金额
}
