/*
 * Holds a list of categories together with a status code and a message.
 */
package com.dradevik.entity;

import java.util.List;

public class IndexCategory {
	public String message;
	public int status;

	public List<Categories> data;

}
