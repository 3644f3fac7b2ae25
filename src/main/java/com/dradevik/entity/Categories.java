/*
 * Holds one category with its name, its level and the id of its parent category.
 */
package com.dradevik.entity;

import java.io.Serializable;

public class Categories implements Serializable {
	public String category_id;
	public String category_name;
	public String level;
	public String parent_id;
}
