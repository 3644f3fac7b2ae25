/*
 * Holds one product's full detail: names, prices, stock, category ids, shop data, origin, rating,
 * counts and status, mostly as strings, plus its size groups and images.
 */
package com.dradevik.entity;

import java.io.Serializable;
import java.util.List;

public class ProductDetail implements Serializable {
	public String product_id;
	public String product_name;
	public String product_short_name;
	public String desc;
	public String logo;
	public String price;
	public String original_price;
	public String stock;
	public String category_id_1;
	public String category_id_2;
	public String shop_id;
	public String shop_name;
	public String shop_short_name;
	public String pid;
	public String rating;
	public String size;
	public String tel;
	public String discount;
	public String oid;
	public String origin_name;
	public String banner;
	public String mStatus;
	public String create_time;
	public String description;
	public String mid;
	public String buyer_number;
	public String comment_number;

	/**
	 * The status and message sit in the same object as the product fields, not in a separate
	 * wrapper.
	 */
	public int status;
	public String message;

	/**
	 * Each group pairs a product id with a size_name, and each image holds a url and an id.
	 */
	public List<ProductDetailGroup> groups;
	public List<ProductDetailImage> images;

	public String product_mark_count;
	/**
	 * Prints the fields sorted by name and leaves out original_price and product_mark_count;
	 * groups and images print default Object text for each element, because those types don't
	 * override toString.
	 */
	@Override
	public String toString() {
		return "ProductDetail [banner=" + banner
				+ ", buyer_number=" + buyer_number + ", category_id_1="
				+ category_id_1 + ", category_id_2=" + category_id_2
				+ ", comment_number=" + comment_number + ", create_time="
				+ create_time + ", desc=" + desc + ", description="
				+ description + ", discount=" + discount + ", groups="
				+ groups + ", images=" + images + ", logo=" + logo
				+ ", mStatus=" + mStatus + ", message=" + message + ", mid="
				+ mid + ", oid=" + oid + ", origin_name=" + origin_name
				+ ", pid=" + pid + ", price=" + price + ", product_id="
				+ product_id + ", product_name=" + product_name
				+ ", product_short_name=" + product_short_name + ", rating="
				+ rating + ", shop_id=" + shop_id + ", shop_name=" + shop_name
				+ ", shop_short_name=" + shop_short_name + ", size=" + size
				+ ", status=" + status + ", stock=" + stock + ", tel=" + tel
				+ "]";
	}

}
