/*
 * Holds one shop's images, names, description, phone number, status and mark count, all as text.
 */
package com.dradevik.entity;

import java.io.Serializable;

public class HotShopListItem implements Serializable {
	public String banner;
	public String create_time;
	public String description;
	public String logo;
	public String pid;
	public String shop_id;
	public String shop_name;
	public String shop_short_name;
	public String status;
	public String tel;
	/**
	 * Defaults to "0", so the count has a value when nothing else is set.
	 */
	public String shop_mark_count="0";

}
