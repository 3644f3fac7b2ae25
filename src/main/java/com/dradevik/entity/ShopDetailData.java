package com.dradevik.entity;

import java.io.Serializable;
import java.util.List;

public class ShopDetailData implements Serializable {

	public String banner;// string 商户图片
	public String create_time; // string 创建时间
	/**
	 * Null until set; ShopDetailItem must stay Serializable for this to serialize.
	 */
	public List<ShopDetailItem> data;// array 商户内商品列表 商品结构
	public String description; // string 商户描述
	public String logo; // string 商户logo
	public String mStatus; // string 商户状态
	public String message; // string 信息
	public String mid; // string 商户编号
	public String pid; // string 省编号
	public String shop_id; // string 店铺编号
	public String shop_name; // string 店铺名
	public String shop_mark_count; // 店铺关注数
	public String shop_short_name; // string 店铺简称
	/**
	 * An int here but a string in ShopDetailItem; an unset int reads 0.
	 */
	public int status; // 状态
	public String tel; // string 店铺电话

	@Override
	public String toString() {
		return "ShopDetailData [banner=" + banner + ", create_time="
				+ create_time + ", data=" + data + ", description="
				+ description + ", logo=" + logo + ", mStatus=" + mStatus
				+ ", message=" + message + ", mid=" + mid + ", pid=" + pid
				+  ", shop_id=" + shop_id
				+ ", shop_name=" + shop_name + ", shop_short_name="
				+ shop_short_name + ", status=" + status + ", tel=" + tel
				+ "]";
	}

}
