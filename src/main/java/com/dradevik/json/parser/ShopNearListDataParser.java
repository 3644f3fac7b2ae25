/*
 * Parses a paged nearby-shop response into NearShopListData. When status is 1, it reads the five
 * paging counters and the rows array, as NearShopListItem entries, from the nested data object.
 */
package com.dradevik.json.parser;

import com.dradevik.entity.NearShopListData;
import com.dradevik.entity.NearShopListItem;

import org.json.JSONObject;

public class ShopNearListDataParser extends BaseJasonParser {
	
	JSONObject root;
	NearShopListData nearShop;
	
	public ShopNearListDataParser(String json){
		try {
			root = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object getBean() {
		try{
			// A fresh object per call means a result returned earlier is never changed by a later
			// parse.
			nearShop = new NearShopListData();
			nearShop.status = root.getInt("status");
			nearShop.message = root.getString("message");
			if(nearShop.status == 1){
				JSONObject temp_data = root.getJSONObject("data");
				nearShop.pageCount = temp_data.getInt("pageCount");
				nearShop.rowCount = temp_data.getInt("rowCount");
				nearShop.rowsPerPage = temp_data.getInt("rowsPerPage");
				nearShop.pageIndex = temp_data.getInt("pageIndex");
				nearShop.pageNumber = temp_data.getInt("pageNumber");
				nearShop.data = getListByReflect(temp_data, "rows", NearShopListItem.class);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any missing key, or a null root, returns null instead of the partial object.
			return null;
		}	
		return nearShop;
	}
}
