/*
 * Holds one page of address entries together with a status code, a message and paging counters,
 * all as public fields.
 */
package com.dradevik.entity;

import java.io.Serializable;
import java.util.List;

public class AddressData implements Serializable {
	public int status;
	public String message;

	public int pageCount;
	public int pageIndex;
	public int pageNumber;
	public int rowCount;
	public int rowsPerPage;
	public List<AddressItem> data;

}
