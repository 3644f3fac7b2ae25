/*
 * Holds one recommended image entry with the same six string fields that Banner has.
 */
package com.dradevik.entity;

import java.io.Serializable;

/**
 * 首页 热门推荐图
 * 
 */
public class Hot implements Serializable {
	public String data;
	public String image;
	public String page;
	public String position;
	public String text;
	public String type;

	/**
	 * Prints all six fields in the same form as Banner, under the label "Banner".
	 */
	@Override
	public String toString() {
		return "Banner [data=" + data + ", image=" + image + ", page=" + page
				+ ", position=" + position + ", text=" + text + ", type="
				+ type + "]";
	}
}
