package com.dradevik.entity;

import java.io.Serializable;

/**
 * 附近店铺
 * 
 */
public class NearShopListItem implements Serializable {
	public String banner; // 商户图片
	public String create_time; // 创建时间
	public String description; // 商户描述
	public String logo; // 商户logo
	public String address; // 商店地址
	public String pid; // 省id
	public String cid; // 市id
	public String aid; // 区id
	public String pname; // 省名
	public String cname; // 市名
	public String aname; // 区名
	public String shop_id; // 编号
	/**
	 * Starts as "0" rather than null; the other fields stay null until set, and pid, cid, aid pair
	 * with pname, cname, aname.
	 */
	public String mobile = "0";

	public String shop_offline_id; // 店铺号
	public String shop_offline_name; // 店铺名
	public String shop_short_name; // 商店名
	public String tel; // 电话号码
	public String shop_mark_count;
}
