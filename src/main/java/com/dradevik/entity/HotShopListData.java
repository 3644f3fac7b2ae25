/*
 * Holds one page of shop entries together with a status code, a message and paging counters.
 */
package com.dradevik.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 热门店铺
 * 
 */
public class HotShopListData implements Serializable {

	public List<HotShopListItem> data;
	public String message;
	public int pageCount;
	public int pageIndex;
	public int pageNumber;
	public int rowCount;
	public int rowsPerPage;
	public int status;

}
