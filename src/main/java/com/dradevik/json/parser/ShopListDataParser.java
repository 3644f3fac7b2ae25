/*
 * Parses a paged shop-list response into HotShopListData, the same type ShopActivityListDataParser
 * fills. It adds the five paging counters and reads items from data.rows instead of a top-level
 * array.
 */
package com.dradevik.json.parser;

import com.dradevik.entity.HotShopListData;
import com.dradevik.entity.HotShopListItem;

import org.json.JSONObject;

public class ShopListDataParser extends BaseJasonParser {

	JSONObject root;
	HotShopListData hotShop;
	
	public ShopListDataParser(String json){
		try {
			root = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Object getBean() {
		try{
			hotShop = new HotShopListData();
			hotShop.status = root.getInt("status");
			hotShop.message = root.getString("message");
			if(hotShop.status == 1){
				JSONObject temp_data = root.getJSONObject("data");
				hotShop.pageCount = temp_data.getInt("pageCount");
				hotShop.rowCount = temp_data.getInt("rowCount");
				hotShop.rowsPerPage = temp_data.getInt("rowsPerPage");
				hotShop.pageIndex = temp_data.getInt("pageIndex");
				hotShop.pageNumber = temp_data.getInt("pageNumber");
				hotShop.data = getListByReflect(temp_data, "rows", HotShopListItem.class);
			}
		}catch(Exception e){
			e.printStackTrace();
			// The partly filled object stays in hotShop, but callers receive null.
			return null;
		}	
		return hotShop;
	}
	
}
