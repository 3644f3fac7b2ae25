/*
 * Holds update info: a code, the new version, its size, a url, a description and two flags.
 */
package com.dradevik.entity;

import java.io.Serializable;

public class Upgrade implements Serializable {
	/**
	 * A fixed serialization id keeps the id from changing when the class is edited.
	 */
	private static final long serialVersionUID = 1L;

	public String code;
	public String newversion;
	public String size;
	public String url;
	public String describe;
	public String isForce = "0";// 默认=0，代表不强制更新，=1，则强制更新
	public String isupdata = "0";
}
