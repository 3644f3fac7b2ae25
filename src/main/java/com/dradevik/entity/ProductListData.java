/*
 * Holds one page of product entries together with a status code, a message and paging counters.
 */
package com.dradevik.entity;

import java.io.Serializable;
import java.util.List;

public class ProductListData implements Serializable {

	public String message;
	public int status;
	public int pageCount;
	public int pageIndex;
	public int pageNumber;
	public int rowCount;
	public int rowsPerPage;
	public List<ProductListItem> data;

	/**
	 * Prints the data list through each ProductListItem's own toString, then the message, the
	 * paging counters and the status.
	 */
	@Override
	public String toString() {
		return "ProductListData [data=" + data + ", message=" + message
				+ ", pageCount=" + pageCount + ", pageIndex=" + pageIndex
				+ ", pageNumber=" + pageNumber + ", rowCount=" + rowCount
				+ ", rowsPerPage=" + rowsPerPage + ", status=" + status + "]";
	}

}
