/*
 * Wraps the home page data together with a status code and a message.
 */
package com.dradevik.entity;

/**
 * 首页
 * 
 */
public class Index {

	public IndexData data;
	public String message;
	public int status;

	/**
	 * The data part prints through IndexData's own toString.
	 */
	@Override
	public String toString() {
		return "IndexData [data=" + data + ", message=" + message + ", status="
				+ status + "]";
	}

	
}
