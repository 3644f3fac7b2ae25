/*
 * Groups one shop's checkout lines with that shop's delivery price and total.
 */
package com.dradevik.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DealCenterItem implements Serializable {

	public String shop_id;
	public String shop_short_name;
	/**
	 * The list starts empty, so lines can be added to it at once.
	 */
	public List<DealCenterItem_Item> item = new ArrayList<DealCenterItem_Item>();
	public String delivery_price;
	public double total_price;

}
