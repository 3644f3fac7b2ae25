/*
 * Bundles an id, a list of categories and one heading category.
 */
package com.dradevik.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IndexAdapterData implements Serializable{
	
	public String id;
	/**
	 * The list starts empty, so entries can be appended to it directly.
	 */
	public List<Categories> data=new ArrayList<Categories>();
	public Categories categories;//一级目录数据，用于标题行
}
