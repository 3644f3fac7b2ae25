/*
 * Holds a list of origin entries together with a status code and a message.
 */
package com.dradevik.entity;

import java.io.Serializable;
import java.util.List;

public class ProductAreaData implements Serializable {

	public int status;
	public String message;
	public List<ProductAreaItem> data;

}
