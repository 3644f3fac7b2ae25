package com.dradevik.entity;

import java.io.Serializable;

public class ShopDetailItem implements Serializable {

	public String buyer_number; // string 购买人数
	public String category_id_1; // string 一级目录
	public String category_id_2; // string 二级目录
	public String comment_number; // string 评论人数
	public String create_time; // string 创建时间
	public String desc; // string 产品描述
	public String discount; // string 折扣
	public String image; // string 产品首图
	public String oid; // string 产地
	public String origin_name;// 产地名
	public String price; // string 单价
	public String product_id; // string 产品编号
	public String product_name; // string 产品名称
	public String product_short_name; // string 产品简称
	/**
	 * Field name is used as spelled; toString labels it the same way.
	 */
	public String raiting;// string 评分
	public String shop_id; // 商户号

	public String size; // string 重量
	/**
	 * A string here, unlike the int status in ShopDetailData.
	 */
	public String status; // string 状态
	/**
	 * Stock and size are strings; parse stock before comparing it with a quantity.
	 */
	public String stock;// string 库存

	@Override
	public String toString() {
		// Null fields print as "null", so printing an incomplete item never throws.
		return "ShopDetailItem [buyer_number=" + buyer_number
				+ ", category_id_1=" + category_id_1 + ", category_id_2="
				+ category_id_2 + ", comment_number=" + comment_number
				+ ", create_time=" + create_time + ", desc=" + desc
				+ ", discount=" + discount + ", image=" + image + ", oid=" + oid
				+ ", origin_name=" + origin_name + ", price=" + price
				+ ", product_id=" + product_id + ", product_name="
				+ product_name + ", product_short_name=" + product_short_name
				+ ", raiting=" + raiting + ", shop_id=" + shop_id + 
				", size=" + size
				+ ", status=" + status + ", stock=" + stock + "]";
	}

}
