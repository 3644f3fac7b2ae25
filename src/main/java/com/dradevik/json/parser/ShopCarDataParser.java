/*
 * Parses the shopping-cart response into ShopCarData. It reads the total item count and price from
 * data.total, then builds one ShopCarItem per entry of data.items. Item fields use optString, so a
 * missing key becomes an empty string rather than a failure, while the totals use strict getters.
 */
package com.dradevik.json.parser;

import com.dradevik.entity.ShopCarData;
import com.dradevik.entity.ShopCarItem;
import com.dradevik.utils.UtilsLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopCarDataParser extends BaseJasonParser{

	public JSONObject root;
	public ShopCarDataParser(String json){
		try {
			UtilsLog.i("msg", "json:"+json);
			root = new JSONObject(json);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	@Override
	public Object getBean() {
		// Created before the try, so a failure still returns this object, filled only up to the
		// step that threw. Callers cannot rely on null to detect a bad reply.
		ShopCarData shopcar  = new ShopCarData();
		try{
			shopcar.status = root.getInt("status");
			shopcar.message = root.getString("message");
			if(shopcar.status ==1){
				JSONObject  jsonData = root.getJSONObject("data");
				if(jsonData!=null)
				{
					JSONObject jsonTotal = jsonData.getJSONObject("total");
					shopcar.total_items = jsonTotal.getInt("total_items");
					shopcar.total_price = jsonTotal.getDouble("total_price");
					shopcar.data = new ArrayList<ShopCarItem>();
					// optJSONArray gives null when items is absent. length() then throws, and the
					// catch absorbs it, leaving data as an empty list with the totals already set.
					JSONArray jsonArray = jsonData.optJSONArray("items");
					for(int i=0; i<jsonArray.length(); i++)
					{
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						ShopCarItem  item = new ShopCarItem();
						item.image = jsonItem.optString("image");
						item.price = jsonItem.optString("price");
						item.product_id = jsonItem.optString("product_id");
						item.product_short_name = jsonItem.optString("product_short_name");
						item.shop_id = jsonItem.optString("shop_id");
						item.tel = jsonItem.optString("tel");
						item.quantity = jsonItem.optString("quantity");
						item.total_price = jsonItem.optString("total_price");
						item.shop_short_name = jsonItem.optString("shop_short_name");
						shopcar.data.add(item);
					}
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return shopcar;
	}

}
