/*
 * Holds one page of nearby shop entries together with a status code, a message and paging
 * counters.
 */
package com.dradevik.entity;

import java.io.Serializable;
import java.util.List;

public class NearShopListData implements Serializable{
	public int status;
	public String message;

	public int pageCount;
	public int pageIndex;
	public int pageNumber;
	public int rowCount;
	public int rowsPerPage;
	public List<NearShopListItem> data;

}
