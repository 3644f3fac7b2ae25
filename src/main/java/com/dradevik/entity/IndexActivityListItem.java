/*
 * Holds one product entry with its price, discount, discount-price flag, image, names and mark
 * count, all as strings.
 */
package com.dradevik.entity;

import java.io.Serializable;

public class IndexActivityListItem implements Serializable{
	public String discount;
	public String image;
	public String is_discount_price;
	public String price;
	public String product_id;
	public String product_mark_count;
	public String product_name;
	public String product_short_name;
}
