/*
 * Parses a shop-activity list response into HotShopListData. It takes the items from a top-level
 * data array and reads none of the paging counters that ShopListDataParser reads.
 */
package com.dradevik.json.parser;

import com.dradevik.entity.HotShopListData;
import com.dradevik.entity.HotShopListItem;

import org.json.JSONObject;

public class ShopActivityListDataParser extends BaseJasonParser{

	JSONObject root;
	/**
	 * Holds the object from the latest getBean call, even when that call returned null.
	 */
	HotShopListData hotShop;
	
	public ShopActivityListDataParser(String json){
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
				hotShop.data = getListByReflect(root, "data", HotShopListItem.class);
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}	
		return hotShop;
	}

}
