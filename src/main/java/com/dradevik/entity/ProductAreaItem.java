/*
 * Pairs an origin id with its name, both kept as strings.
 */
package com.dradevik.entity;

import java.io.Serializable;

/**
 * 产地
 * 
 */
public class ProductAreaItem implements Serializable {
	public String origin_name;// 产地名
	public String oid;// 产地id

}
