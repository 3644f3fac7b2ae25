/*
 * Holds an area with its city and province ids; toString returns only aname.
 */
package com.dradevik.entity;

/**
 * 区域名
 * 
 */
public class Area {
	public String aid;
	public String aname;
	public String cid;
	public String pid;
	public int RecNo;

	/**
	 * Returning just the name lets a list of areas show as plain names.
	 */
	@Override
	public String toString() {
		return aname;
	}
}
