/*
 * Parses a paged product-list response into ProductListData. When status is 1, it reads five
 * paging counters and the rows array, as ProductListItem entries, from the nested data object.
 */
package com.dradevik.json.parser;

import com.dradevik.entity.ProductListData;
import com.dradevik.entity.ProductListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListDataParser extends BaseJasonParser {

	JSONObject root;
	public ProductListDataParser(String json){
		try {
			// root stays null after a parse error, and getBean then returns null from its catch.
			root = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Object getBean() {
		ProductListData data = null;
		try{
			data = new ProductListData();
			data.status = root.getInt("status");
			data.message = root.getString("message");
			if(data.status == 1){
				JSONObject temp_data = root.getJSONObject("data");
				// All five counters are required integers. getInt also accepts numeric strings, so
				// "3" reads as 3.
				data.pageCount = temp_data.getInt("pageCount");
				data.rowCount = temp_data.getInt("rowCount");
				data.rowsPerPage = temp_data.getInt("rowsPerPage");
				data.pageIndex = temp_data.getInt("pageIndex");
				data.pageNumber = temp_data.getInt("pageNumber");
				data.data = getListByReflect(temp_data, "rows", ProductListItem.class);
			}
		}catch(Exception e){
			e.printStackTrace();
			data = null;
		}
		
		return data;
	}

}
