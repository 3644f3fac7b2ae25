/*
 * Holds one product list entry with its price, discount, image, names and mark count, all as
 * strings.
 */
package com.dradevik.entity;

import java.io.Serializable;

public class ProductListItem implements Serializable {

	public String discount; // 折扣
	public String image; // 商品图片
	public String price; // 商品价格
	public String product_id; // 商品id
	public String product_name; // 商品名
	public String product_short_name; // 商品描述
	public String product_mark_count;// 收藏数量
	public String is_discount_price;

	/**
	 * Prints only six fields; product_mark_count and is_discount_price are left out of the text.
	 */
	@Override
	public String toString() {
		return "ProductListItem [discount=" + discount + ", image=" + image
				+ ", price=" + price + ", product_id=" + product_id
				+ ", product_name=" + product_name + ", product_short_name="
				+ product_short_name + "]";
	}

}
