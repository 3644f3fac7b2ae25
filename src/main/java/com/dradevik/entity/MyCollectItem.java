/*
 * Holds one collected shop with its mid, logo, short name and description.
 */
package com.dradevik.entity;

import java.io.Serializable;

public class MyCollectItem implements Serializable{
	public String description;
	public String logo;
	public String mid;
	public String shop_id;
	public String shop_short_name;
}
