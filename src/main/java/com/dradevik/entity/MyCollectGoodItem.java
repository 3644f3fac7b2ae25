/*
 * Holds one collected product with its mid, name, price, discount and image.
 */
package com.dradevik.entity;

import java.io.Serializable;

public class MyCollectGoodItem implements Serializable{
	public String discount;
	public String image;
	public String mid;
	public String price;
	public String product_id;
	public String product_name;
}
