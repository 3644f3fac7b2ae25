/*
 * Holds one activity image entry: data, image, page, position, text and type.
 */
package com.dradevik.entity;

import java.io.Serializable;

/**
 * 首页活动图
 * 
 */
public class Image_area1 implements Serializable {
	public String data;
	public String image;
	public String page;
	public String position;
	public String text;
	public String type;
}
