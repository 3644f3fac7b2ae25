/*
 * Holds one image url together with its id, both as strings.
 */
package com.dradevik.entity;

import java.io.Serializable;

public class ProductDetailImage implements Serializable {
	public String url;
	public String id;
}
