/*
 * Gathers the home page lists: banners, hot entries and five activity image areas, each area with
 * its own type.
 */
package com.dradevik.entity;

import java.util.List;

public class IndexData {
	public List<Banner> banner;
	public List<Hot> hot;

	public List<Image_area1> image_area1;
	public List<Image_area2> image_area2;
	public List<Image_area3> image_area3;
	public List<Image_area4> image_area4;
	public List<Image_area5> image_area5;

	/**
	 * Banner and Hot elements print their fields, the Image_area elements print default Object
	 * text, and any null list prints as "null".
	 */
	@Override
	public String toString() {
		return "Data [banner=" + banner + ", hot=" + hot + ", image_area1="
				+ image_area1 + ", image_area2=" + image_area2
				+ ", image_area3=" + image_area3 + ", image_area4="
				+ image_area4 + ", image_area5=" + image_area5 + "]";
	}

}
