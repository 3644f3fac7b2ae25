/*
 * Holds a cart-count key, a user key and one mutable cart icon state.
 */
package com.dradevik.utils;

/**
 * 默认常量
 */
public class DefaultConstant {
	public final static String KEY_SHOPCARTNUM = "KEY_SHOPCARTNUM";
	public final static String KEY_USER = "user";
	
	/**
	 * 购物车状态
	 */
	 public static int BLIGHTICON=0;//购物车
}
