/*
 * Holds one activity image entry for the second area, with the same six string fields.
 */
package com.dradevik.entity;

import java.io.Serializable;

/**
 * 首页活动图
 * 
 */
public class Image_area2 implements Serializable{
	public String data;
	public String image;
	public String page;
	public String position;
	public String text;
	public String type;
}
