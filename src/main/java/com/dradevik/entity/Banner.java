/*
 * Holds one carousel entry with data, image, page, position, text and type, all kept as public
 * strings.
 */
package com.dradevik.entity;

import java.io.Serializable;

/**
 * 首页轮播图
 * 
 */
public class Banner implements Serializable {

	public String data;
	public String image;
	public String page;
	public String position;
	public String text;
	public String type;

	/**
	 * Prints all six fields by name in one bracketed string.
	 */
	@Override
	public String toString() {
		return "Banner [data=" + data + ", image=" + image + ", page=" + page
				+ ", position=" + position + ", text=" + text + ", type="
				+ type + "]";
	}

}
