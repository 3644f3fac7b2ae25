package com.dradevik.entity;

import java.io.Serializable;

public class AddressItem implements Serializable {
	public String address_id; // 地址id
	public String uid; // 用户id
	/**
	 * aid, cid and pid are ids; aname, cname and pname hold the matching names.
	 */
	public String aid;// 区域id
	public String cid; // 市区id
	public String pid; // 省id
	public String address; // 收件人地址
	public String uname; // 用户名
	public String mobile; // 手机号
	public String pname; // 省份
	public String aname; // 区域
	public String cname; // 市区名

}
