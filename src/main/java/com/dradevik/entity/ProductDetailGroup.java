/*
 * Pairs a product id with a size_name string, both kept as text.
 */
package com.dradevik.entity;

import java.io.Serializable;

public class ProductDetailGroup implements Serializable {
	public String product_id;
	public String size_name;
}
