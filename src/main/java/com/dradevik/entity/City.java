/*
 * Holds a city tied to a province id; toString returns only the city name.
 */
package com.dradevik.entity;

/**
 * 市
 * 
 */
public class City {
	/**
	 * 市id
	 */
	public String cid;
	/**
	 * 城市名
	 */
	public String cname;
	public String pid;
	public int RecNo;

	@Override
	public String toString() {
		return cname;
	}

}
