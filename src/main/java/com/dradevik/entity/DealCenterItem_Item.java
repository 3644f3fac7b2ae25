/*
 * Holds one checkout line: the product id, its short name, the unit price as text and the
 * quantity.
 */
package com.dradevik.entity;

import java.io.Serializable;

public class DealCenterItem_Item implements Serializable {
	public int product_id;
	public String product_short_name;
	public String price;
	public int quantity;
}
